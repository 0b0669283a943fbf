/*
 * Collects the audio sources passed in the launching intent, lets the user pick output format, MP3
 * encoder library, quality, output folder and name, and hands everything to the shared
 * ConverterHelper singleton that does the conversion. When Utils.isHigherThenQApi() is true the
 * sources are track ids or content Uris; otherwise they are file paths, and any directories among
 * them are expanded into their files. Source resolution and the start of conversion both run on
 * worker threads, and resolution posts its UI changes back through runOnUiThread. The paths list
 * is shared by resolution, the file-list dialog and its adapter, so edits in the dialog change
 * what gets converted.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.method.ScrollingMovementMethod;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.encoder.MP3Encoder;
import com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoFactory;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;

import libffmpeg.CommandResult;

/**
 * A single OnClickListener implementation on the activity serves every button and row, and onClick
 * dispatches on the view id.
 */
public class AudioConverterActivity extends NeedPermissionActivity implements View.OnClickListener {
    /**
     * Request code for the folder picker; onActivityResult matches it to read the chosen folder
     * back.
     */
    public static final int REQUEST_GET_OUTPUT_FOLDER = 202;
    private final int REQUEST_GET_TREE_URI = 200;
    private final String TAG = getClass().getSimpleName();

    public static final String EXTRA_FILE_PATHS_ARRAYLIST = "paths";
    /**
     * Read with getLongArrayExtra, so callers must put a long[] under this key, not a list.
     */
    public static final String EXTRA_TRACK_IDS_ARRAYLIST = "ids";
    public static final String EXTRA_URI_ARRAYLIST = "_uris_";

    /**
     * Copied into ADVERTISING_TAG at the start of onCreate.
     */
    public static final String ACTIVITY_ADVERTISING_TAG = "MC";

    /**
     * Process-wide helper from ConverterHelper.getInstance(); every setting chosen on this screen
     * is pushed into it rather than kept here.
     */
    private ConverterHelper audioConverterHelper;
    /**
     * File-path sources, used only when Utils.isHigherThenQApi() is false. The worker thread
     * replaces the list with the expanded one, and the list dialog removes entries from it.
     */
    private ArrayList<String> paths;
    /**
     * Content Uris from the intent, read only when no track ids were passed.
     */
    private ArrayList<Uri> uris;
    private EditText outputFolder;
    private EditText outputFileName;
    private TextView qualityValue;
    private SeekBar qualityProgress;
    private LinearLayout mp3EncoderSettingsHolder;
    private RelativeLayout progressBarHolder;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView filedConversionItems;
    private TextView failedConversionDetails;
    private ImageView btnFailedExpand;
    private Button cancelConversionButton;
    private CheckBox checkBoxDeleteOriginFile;
    /**
     * Track ids from the intent; when present they take precedence over uris.
     */
    private long[] ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the superclass's
        // onCreate runs.
        ADVERTISING_TAG = ACTIVITY_ADVERTISING_TAG;
        super.onCreate(savedInstanceState);
        // The superclass can flag the activity for termination; in that case none of the views
        // below are set up.
        if (terminateActivity) {
            return;
        }

        // Must come before setContentView, because the theme is applied when the layout is
        // inflated.
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());

        // Tinting the status bar needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, which exists only from
        // API 21.
        if (android.os.Build.VERSION.SDK_INT >= 21) { // 21 - android 5.0
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(appInstance.getColorScheme().getPrimaryDarkColor());
        }

        if (appPrefsInstance.isUseRTLFlag()) {
            getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }

        setContentView(R.layout.activity_audio_converter);// call after setTheme

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getCustomString(R.string.oro_cnetavuerdi));
        toolbar.setTitleTextColor(appInstance.getColorScheme().getAppBarTextColor());
        Drawable arrowDrawable = ContextCompat.getDrawable(this, R.drawable.cmakec_nu_ib);
        arrowDrawable.setColorFilter(appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
        // In RTL mode the back arrow is wrapped in a LayerDrawable that turns the canvas 180
        // degrees around the centre of the bounds read at wrapping time, so it points the other
        // way.
        if (appPrefsInstance.isUseRTLFlag() && appPrefsInstance.isRTL()) {
            Rect bounds = arrowDrawable.getBounds();
            arrowDrawable = new LayerDrawable(new Drawable[]{arrowDrawable}) {
                @Override
                public void draw(Canvas canvas) {
                    canvas.save();
                    canvas.rotate(180, bounds.width() / 2, bounds.height() / 2);
                    super.draw(canvas);
                    canvas.restore();
                }
            };
        }

        toolbar.setNavigationIcon(arrowDrawable);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setSupportActionBar(toolbar);

        outputFileName = findViewById(R.id.et_output_file_name);
        outputFileName.setHint(getCustomString(R.string.tfpal_eentiuum_o));
        outputFolder = findViewById(R.id.et_output_folder);
        outputFolder.setHint(getCustomString(R.string.fi_ce_uteordpttd_cktliouol_));
        qualityValue = findViewById(R.id.quality_value);
        qualityProgress = findViewById(R.id.quality_progress);
        final Spinner formatSpinner = findViewById(R.id.format_spinner);
        final Spinner librariesSpinner = findViewById(R.id.mp3_encoder_spinner);
        Button startConversion = findViewById(R.id.btn_start_conversion);
        Button cancelConversion = findViewById(R.id.btn_cancel_conversion);
        mp3EncoderSettingsHolder = findViewById(R.id.mp3_encoder_settings_holder);
        progressBarHolder = findViewById(R.id.progress_bar_holder);
        cancelConversionButton = progressBarHolder.findViewById(R.id.btn_cancel_conversion);
        progressBar = progressBarHolder.findViewById(R.id.progress_bar);
        LayerDrawable progressBarDrawable;
        // mutate() gives this progress bar its own drawable state, so the colour filter below does
        // not tint other users of the same resource.
        if (Build.VERSION.SDK_INT < 21) {
            progressBarDrawable = (LayerDrawable) ContextCompat.getDrawable(this, R.drawable._ara_brkisteorcdvaarerrua_nsttokpl_oedegwbi).mutate();
        } else {
            progressBarDrawable = (LayerDrawable) getResources().getDrawable(R.drawable.aasro_ae_apcurrnsroeregd_elwotbirdvb, getTheme()).mutate();
        }
        // Only the progress layer is tinted with the accent colour; the other layers keep their
        // resource colours.
        RotateDrawable rotateDrawable = (RotateDrawable) progressBarDrawable.findDrawableByLayerId(android.R.id.progress);
        rotateDrawable.setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor(), PorterDuff.Mode.SRC_IN);
        progressBarDrawable.setDrawableByLayerId(android.R.id.progress, rotateDrawable);
        progressBar.setProgressDrawable(progressBarDrawable);
        progressText = progressBarHolder.findViewById(R.id.progress_text);
        filedConversionItems = progressBarHolder.findViewById(R.id.failed_conversion);
        filedConversionItems.setText(getCustomString(R.string.rrero));
        failedConversionDetails = progressBarHolder.findViewById(R.id.failed_conversion_details);
        failedConversionDetails.setMovementMethod(new ScrollingMovementMethod());
        btnFailedExpand = progressBarHolder.findViewById(R.id.btn_failed_expand);
        btnFailedExpand.setOnClickListener(this);
        checkBoxDeleteOriginFile = findViewById(R.id.chbx_delete_origin_file);
        View deleteFileHolder = findViewById(R.id.delete_file_holder);
        deleteFileHolder.setOnClickListener(this);
        startConversion.setOnClickListener(this);
        startConversion.setText(getCustomString(R.string.aorivcnes_nttors));
        cancelConversion.setOnClickListener(this);
        cancelConversion.setText(getCustomString(R.string.nuoe_ctbtalnc));

        outputFolder.setOnClickListener(this);

        audioConverterHelper = ConverterHelper.getInstance();

        Intent startFrom = getIntent();

        // Track ids are read first; the Uri list is fetched only when the ids extra is absent. On
        // the path branch a missing paths extra closes the activity at once.
        if (Utils.isHigherThenQApi()){
            if((ids = startFrom.getLongArrayExtra(EXTRA_TRACK_IDS_ARRAYLIST)) == null) {
                uris = startFrom.getParcelableArrayListExtra(EXTRA_URI_ARRAYLIST);
            }
            initAudioConverterWithUri();
        } else {
            paths = startFrom.getStringArrayListExtra(EXTRA_FILE_PATHS_ARRAYLIST);
            if (paths == null) {
                finish();
                return;
            }

            initAudioConverterWithUri();
        }

        ((TextView) findViewById(R.id.available_ext)).setText(audioConverterHelper.getAvailableExtensionsToString());
        // Starts the flashing animation on the label listing the extensions the helper accepts.
        Animation textFlashingAnimation = AnimationUtils.loadAnimation(this, R.anim.runnings_string_animation);
        findViewById(R.id.available_ext).startAnimation(textFlashingAnimation);

        ((TextView) findViewById(R.id.delete_files_title)).setText(getCustomString(R.string.ieslt_ilogeeerf_nid_));
        ((TextView) findViewById(R.id.convert_to_title)).setText(getCustomString(R.string.oontctr_ev));
        ((TextView) findViewById(R.id.mp3_encoder_title)).setText(getCustomString(R.string.a3orme_necdp));

        // The format spinner lists AudioFormat.names() and starts on MP3.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, AudioFormat.names());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        formatSpinner.setAdapter(adapter);
        formatSpinner.setSelection(AudioFormat.MP3.ordinal());
        formatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Assumes names() lists formats in the same order as values(), so a spinner
                // position maps straight to the enum; for example, position 0 gives values()[0].
                AudioFormat selectedOutputFormat = AudioFormat.values()[position];
                audioConverterHelper.setFormat(selectedOutputFormat);
                // A format change can switch the MP3 encoder panel on or off and change the
                // quality range, so the whole settings block is rebuilt.
                initConversionSettingsUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // The encoder spinner starts on library index 0. Positions are turned back into libraries
        // by MP3Encoder.getLibrary(position).
        ArrayAdapter<String> encoderAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, MP3Encoder.librariesNames());
        encoderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        librariesSpinner.setAdapter(encoderAdapter);
        librariesSpinner.setSelection(0);
        librariesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                audioConverterHelper.setMP3EncoderLib(MP3Encoder.getLibrary(position));
                // The quality range depends on the chosen encoder library, so the slider is
                // rebuilt whenever the library changes.
                initQualityProgress();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Builds the settings block once for the helper's current format, before any spinner
        // callback has run.
        initConversionSettingsUI();
        qualityProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Keeps the label in step with the slider while it moves; the helper turns the raw
                // step into display text.
                qualityValue.setText(audioConverterHelper.getQualityProgressToString(AudioConverterActivity.this, progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Codec info is shown only for a single path that is an existing regular file. On the Uri
        // branch paths is never set, so this block is skipped.
        if (paths != null && paths.size() == 1 && new File(paths.get(0)).isFile()) {
            Thread trackInfoThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final CommandResult result = MusicFileInfoFactory.getInstance().getFileCodec(paths.get(0));
                    // A command result of zero or below, a null message, or a message of two
                    // characters or fewer counts as failure and shows an error dialog naming the
                    // path. Otherwise the message text goes into the track_info view.
                    if (result.commandResult <= 0 || result.message == null || result.message.length() <= 2) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CustomDialog dialog = new CustomDialog(AudioConverterActivity.this)
                                        .setTitle(getCustomString(R.string.rrero))
                                        .setMessage(getCustomString(R.string.atet_rnconcv) + "\n(" + paths.get(0) + ")")
                                        .setPositiveButton(getCustomString(R.string.otunt_bko), null);
                                showCustomDialog(dialog);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TextView trackInfo = findViewById(R.id.track_info);
                                trackInfo.setVisibility(View.VISIBLE);
                                trackInfo.setText(result.message);
                            }
                        });
                    }
                }
            });
            // The probe runs on its own low-priority thread so the UI stays responsive while the
            // file is read.
            trackInfoThread.setPriority(Thread.MIN_PRIORITY);
            trackInfoThread.start();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Opens the system folder picker with extra flags for the picker. It uses request code 3, the
     * same code grantPermission reacts to.
     */
    private void openDocumentTree() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.putExtra("android.content.extra.FANCY", true);
        intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
        startActivityForResult(intent, 3);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, but super is still called and its result is
        // returned.
        int i = item.getItemId();
        if(i == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The MP3 encoder panel is shown only while the helper reports the MP3 encoder as initialised.
     */
    private void initConversionSettingsUI() {
        if (audioConverterHelper.isMP3EncoderInit()) {
            mp3EncoderSettingsHolder.setVisibility(View.VISIBLE);
        } else {
            mp3EncoderSettingsHolder.setVisibility(View.GONE);
        }
        initQualityProgress();
    }

    /**
     * Max is set before progress because SeekBar clamps progress to the current max. For example,
     * with an old max of 5 and a new default of 8, setting progress first would leave it at 5.
     */
    private void initQualityProgress() {
        qualityProgress.setMax(audioConverterHelper.getQualityMaxProgress());
        qualityProgress.setProgress(audioConverterHelper.getQualityDefaultProgress());
        // The label is built from getProgress(), so it shows the value after any clamping.
        qualityValue.setText(audioConverterHelper.getQualityProgressToString(this, qualityProgress.getProgress()));
    }

    /**
     * Called from onCreate and again from the file-list dialog's button, so it must tolerate
     * running twice. Each run pushes the current sources into the helper and redraws the single-
     * or multi-file header.
     */
    private void initAudioConverterWithUri() {
        showProgressDialog();
        if (Utils.isHigherThenQApi()){
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Ids win over Uris: each id becomes a Uri through Utils.getUri at the same
                    // index. For example, three ids give a three-element array.
                    Uri[] uris_ = (ids==null)? uris.toArray(new Uri[0]) : new Uri[ids.length];
                    if (ids != null) for (int i=0; i < ids.length; i++){
                        Uri uri = Utils.getUri(ids[i]);
                        uris_[i] = uri;
                    }

                    // A final copy is needed for capture by the inner Runnable; inside it, this
                    // local hides the uris field.
                    final Uri[] uris = uris_;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                audioConverterHelper.setUris(uris);

                                // With more than one source the count is shown and the output-name
                                // field is cleared and hidden, so the helper receives an empty
                                // name. With one source the name field is pre-filled with the
                                // source's name minus its extension.
                                if (uris.length > 1) {
                                    findViewById(R.id.multiple_file_holder).setVisibility(View.VISIBLE);
                                    findViewById(R.id.single_file_holder).setVisibility(View.GONE);

                                    ((TextView) findViewById(R.id.text_holder)).setText(getCustomString(R.string.roeet_vcnfsil, uris.length));
                                    findViewById(R.id.btn_show_convert_files).setOnClickListener(AudioConverterActivity.this);
                                    outputFileName.setText("");
                                    outputFileName.setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.multiple_file_holder).setVisibility(View.GONE);
                                    findViewById(R.id.single_file_holder).setVisibility(View.VISIBLE);

                                    Pair<String, String> filenameAndExtension = getFilenameAndExtFromPath(uris[0]);
                                    ((TextView) findViewById(R.id.file_name)).setText(filenameAndExtension.first);
                                    ((TextView) findViewById(R.id.file_extension)).setText(filenameAndExtension.second);

                                    outputFileName.setText(filenameAndExtension.first);
                                    ((View) outputFileName.getParent()).setVisibility(View.VISIBLE);
                                }

                                // On this branch the output folder is fixed to the storage
                                // helper's default music directory and cannot be clicked to change
                                // it.
                                outputFolder.setText(StorageHelper.getInstance().getDefaultMusicDirectory());
                                outputFolder.setEnabled(false);
                                outputFolder.setClickable(false);
                                dismissProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            t.start();
        } else {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Regular files are kept as they are and directories are expanded recursively.
                    // Entries that are neither, such as missing paths, are dropped.
                    ArrayList<String> paths_ = new ArrayList<String>();
                    for (String path : paths) {
                         if (new File(path).isFile()) {
                            paths_.add(path);
                        } else if (new File(path).isDirectory()) {
                            populateList(path, paths_, 0);
                        }
                    }

                    // The field is replaced from this worker thread before the UI runnable is
                    // posted, so the adapter and later calls see the expanded list.
                    paths = paths_;

                    final String[] tracksPath = paths.toArray(new String[0]);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                audioConverterHelper.setPaths(tracksPath);

                                if (tracksPath.length > 1) {
                                    findViewById(R.id.multiple_file_holder).setVisibility(View.VISIBLE);
                                    findViewById(R.id.single_file_holder).setVisibility(View.GONE);

                                    ((TextView) findViewById(R.id.text_holder)).setText(getCustomString(R.string.roeet_vcnfsil, tracksPath.length));
                                    findViewById(R.id.btn_show_convert_files).setOnClickListener(AudioConverterActivity.this);
                                    outputFileName.setText("");
                                    outputFileName.setVisibility(View.GONE);
                                } else {
                                    findViewById(R.id.multiple_file_holder).setVisibility(View.GONE);
                                    findViewById(R.id.single_file_holder).setVisibility(View.VISIBLE);

                                    Pair<String, String> filenameAndExtension = getFilenameAndExtFromPath(tracksPath[0]);
                                    ((TextView) findViewById(R.id.file_name)).setText(filenameAndExtension.first);
                                    ((TextView) findViewById(R.id.file_extension)).setText(filenameAndExtension.second);

                                    // The prefilled output name comes from
                                    // DataLoader.getFileNameFromPath, not from the pair computed
                                    // just above.
                                    outputFileName.setText(DataLoader.getFileNameFromPath(tracksPath[0], "."));
                                    ((View) outputFileName.getParent()).setVisibility(View.VISIBLE);
                                }

                                // The helper's default output folder is shown; the field stays
                                // clickable and opens the folder picker.
                                outputFolder.setText(audioConverterHelper.getDefaultOutputFolder());
                                dismissProgressDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                                // The progress dialog is also dismissed when building the UI
                                // throws, so the screen does not stay blocked.
                                dismissProgressDialog();
                            }
                        }
                    });
                }
            });

            t.start();
        }
    }

    /**
     * Appends every file under path to listing, depth-first. depth starts at 0 for a folder the
     * user chose; a call at depth 100 adds nothing, which caps the recursion. A null from list(),
     * for a non-directory or a failed read, and an OutOfMemoryError while listing both leave
     * listing unchanged.
     */
    private void populateList(String path, ArrayList<String> listing, int depth) {
        File dir = new File(path);
        String[] list;

        try {
            list = dir.list();
            if (list == null) {
                return;
            }

            if (depth == 100) {
                return;
            }
        } catch (OutOfMemoryError exc) {
            return;
        }

        // folders marked with .nomedia are skipped entirely
        for (String allowMediaFile : list) {
            if (allowMediaFile.equals(".nomedia")) {
                return;
            }
        }

        try {
            for (final File file : dir.listFiles()) {// here may be error
                // Errors are caught per entry, so one unreadable entry does not stop the rest of
                // the folder. The outer catch stops a StackOverflowError from deep nesting from
                // escaping.
                try {
                    if (file.isDirectory()) {
                        populateList(file.getPath(), listing, depth + 1);
                    } else {
                        listing.add(file.getPath());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch(StackOverflowError e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the bar, text and failure views so the next run starts from 0% with no failure info
     * left from the last one.
     */
    private void hideProgressBar() {
        progressBarHolder.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressText.setText("");
        filedConversionItems.setVisibility(View.GONE);
        failedConversionDetails.setVisibility(View.GONE);
        btnFailedExpand.setVisibility(View.GONE);
    }

    /**
     * Whether the failure label is visible is the only sign of failures, so the expand button
     * appears only when at least one item failed. The cancel button is then relabelled to act as
     * the closing action.
     */
    private void setProgressDone() {
        if (filedConversionItems.getVisibility() == View.VISIBLE) { // means that have some failures
            btnFailedExpand.setVisibility(View.VISIBLE);
        }

        progressText.setText("100%");
        cancelConversionButton.setText(getCustomString(R.string.otunt_bko));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start_conversion:
                // On the path branch with API above 20, an output folder whose path does not
                // contain the primary external storage path, with no tree Uri granted, runs the
                // storage helper's check intent instead of converting. Example: storage at
                // /storage/emulated/0 with output /storage/1234-ABCD/Music triggers the check.
                if (Utils.isHigherThenQApi()) {
                    startConversion();
                } else {
                    String extStoragePath = Environment.getExternalStorageDirectory().getPath();
                    String outputFolderPath = outputFolder.getText().toString();
                    if (Build.VERSION.SDK_INT > 20 && !outputFolderPath.contains(extStoragePath) && !appPrefsInstance.isTreeUriGranted()) {
                        StorageHelper.getInstance().runCheckSdkRootIntent(this);
                    } else {
                        startConversion();
                    }
                }
                break;
            case R.id.btn_cancel_conversion:
                // The same id serves both cancelling a run and closing the finished progress
                // panel; either way the helper is stopped and the panel reset.
                audioConverterHelper.stopConversion();
                hideProgressBar();
                break;
            case R.id.et_output_folder:
                // The file manager opens at the helper's default folder, and its result comes back
                // in onActivityResult under REQUEST_GET_OUTPUT_FOLDER.
                Intent changeOutputFolder = new Intent(AudioConverterActivity.this, FileManagerActivity.class);
                changeOutputFolder.putExtra(FileManagerActivity.EXTRA_LOCATION, audioConverterHelper.getDefaultOutputFolder());
                changeOutputFolder.putExtra(FileManagerActivity.PURPOSE, FileManagerActivity.PURPOSE_CHANGE_CONVERSION_OUTPUT_FOLDER);
                startActivityForResult(changeOutputFolder, REQUEST_GET_OUTPUT_FOLDER);
                break;
            case R.id.delete_file_holder:
                // Tapping anywhere on the row toggles the checkbox.
                checkBoxDeleteOriginFile.setChecked(!checkBoxDeleteOriginFile.isChecked());
                break;
            case R.id.btn_failed_expand:
                // Shows or hides the scrollable failure details and swaps the expand icon to
                // match.
                if (failedConversionDetails.getVisibility() == View.VISIBLE) {
                    failedConversionDetails.setVisibility(View.GONE);
                    btnFailedExpand.setImageDrawable(getResources().getDrawable(R.drawable.pmeeradn_ox));
                } else {
                    failedConversionDetails.setVisibility(View.VISIBLE);
                    btnFailedExpand.setImageDrawable(getResources().getDrawable(R.drawable.plsesadn_ex));
                }
                break;
            case R.id.btn_show_convert_files:
                // paths is only set on the file-path branch, so on the Uri branch this button does
                // nothing.
                if (paths != null) {
                    initConvertFileListDialog();
                }
                break;
            default:
            break;
        }
    }

    @Override
    protected void grantPermission(int requestCode) {
        // Request code 3 is the one openDocumentTree uses; any other code is ignored here.
        if (requestCode == 3) {
            startConversion();
        }
    }

    /**
     * Shows the progress dialog, then on a worker thread copies output name, folder and
     * delete-original flag into the helper before prepareToConvert. The setters must come first
     * because prepareToConvert works from the helper's stored settings.
     */
    private void startConversion() {
        showProgressDialog();
        // start thread to convert file or files
        new Thread() {
            @Override
            public void run() {
                audioConverterHelper.setOutputFilename(outputFileName.getText().toString())
                        .setOutputFolder(outputFolder.getText().toString())
                        .removeOriginalFileAfterConversion(checkBoxDeleteOriginFile.isChecked());

                audioConverterHelper.prepareToConvert(AudioConverterActivity.this);
            }
        }.start();
    }

    /**
     * Lists the current paths with per-item delete buttons. The dialog's button runs
     * initAudioConverterWithUri again, so the helper receives the edited list and the header count
     * is refreshed.
     */
    private void initConvertFileListDialog() {
        View view = getLayoutInflater().inflate(R.layout.converterted_files_list, null);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new PrivateListAdapter());

        CustomDialog dialog = new CustomDialog(this)
                .setTitle(getCustomString(R.string.teece_igi__llsdlsetaledoitf))
                .setContentView(view)
                .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), (dialogInterface, i)->{
                    initAudioConverterWithUri();
                });

        showCustomDialog(dialog);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_GET_OUTPUT_FOLDER && resultCode == RESULT_OK) {
            // The file manager returns the chosen folder under the "paths" extra. It is written
            // both to the field and to the helper, so the helper holds it even before the next
            // startConversion.
            String outputFolderPathh = data.getStringExtra("paths");
            outputFolder.setText(outputFolderPathh);
            audioConverterHelper.setOutputFolder(outputFolderPathh);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Splits on the last '/' and then the last '.'. For example, "/Music/a.b.mp3" gives ("a.b",
     * "mp3"), a name with no dot gives an empty extension, and ".mp3" gives ("", "mp3").
     */
    private Pair<String, String> getFilenameAndExtFromPath(String path) {
        String[] pathArr = path.split("/");
        String fileNameWithExt = pathArr[pathArr.length - 1];

        int dotIndex = fileNameWithExt.lastIndexOf(".");

        if (dotIndex == -1) {
            return Pair.create(fileNameWithExt, "");
        }

        String fileName = fileNameWithExt.substring(0, dotIndex);
        String ext = fileNameWithExt.substring(dotIndex + 1);

        return Pair.create(fileName, ext);
    }

    /**
     * Document Uris take their name from DocumentFile and Uris with the "media" authority from a
     * DISPLAY_NAME query. Any other Uri, or a null name, gives ("", ""). Splitting then follows
     * the same last-dot rule as the path version.
     */
    private Pair<String, String> getFilenameAndExtFromPath(Uri uri) {
        String fileNameWithExt = "";
        if (DocumentsContract.isDocumentUri(this, uri)) {
            DocumentFile fileOrDirectory = DocumentFile.fromSingleUri(this, uri);
            fileNameWithExt = fileOrDirectory.getName();
        } else if (uri.getAuthority().equals("media")) {
            Cursor c =
                    getContentResolver()
                            .query(
                                    uri,
                                    new String[] {MediaStore.MediaColumns.DISPLAY_NAME},
                                    null,
                                    null,
                                    null);
            if (c != null && c.moveToFirst()) {
                int columnIndex = c.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
                fileNameWithExt = c.getString(columnIndex);
            }
        }

        String fileName = "";
        String ext = "";
        if (fileNameWithExt != null) {
            int dotIndex = fileNameWithExt.lastIndexOf(".");

            if (dotIndex == -1) {
                fileName = fileNameWithExt;
            } else {
                fileName = fileNameWithExt.substring(0, dotIndex);
                ext = fileNameWithExt.substring(dotIndex + 1);
            }
        }

        return Pair.create(fileName, ext);
    }

    /**
     * Backed directly by the activity's paths list, so a removal here changes what
     * initAudioConverterWithUri later resolves and converts.
     */
    private class PrivateListAdapter extends RecyclerView.Adapter<PrivateListAdapter.PrivateViewHolder>{
        @Override
        public PrivateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.converterd_file_item, parent, false);
            return new PrivateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PrivateViewHolder holder, int position) {
            // Each row shows the name and extension split from the path at its position.
            holder.bind(paths.get(position));
        }

        @Override
        public int getItemCount() {
            return paths.size();
        }

        class PrivateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView filename;
            private TextView ext;
            private View delete;
            PrivateViewHolder(View itemView) {
                super(itemView);
                filename = itemView.findViewById(R.id.file_name);
                ext = itemView.findViewById(R.id.file_extension);
                delete = itemView.findViewById(R.id.btn_delete);
                delete.setOnClickListener(this);
            }

            void bind(String path) {
                Pair<String, String> filenameAndExt = getFilenameAndExtFromPath(path);
                filename.setText(filenameAndExt.first);
                ext.setText(filenameAndExt.second);
                // Hides the delete button once a single path is left, so the list can never be
                // emptied from here.
                if (paths.size() == 1) {
                    delete.setVisibility(View.GONE);
                }
            }

            @Override
            public void onClick(View item) {
                // Removes the path at this row's current adapter position and animates it out.
                // When one path remains, row 0 is rebound so bind can hide its delete button.
                int pos = getAdapterPosition();
                paths.remove(pos);
                notifyItemRemoved(pos);
                if (paths.size() == 1) {
                    notifyItemChanged(0);
                }
            }
        }
    }
}
