/*
 * Loads an audio file into a waveform editor, keeps a start and end time as the selection, and
 * writes that range out through SoundFile. The decoded sound and the media player live in a
 * DataFragment looked up by tag, so a recreated activity reuses them instead of reading the file
 * again. The first read runs on a worker thread and its result comes back on the UI thread. Every
 * change to the selection, whether from a touch, a typed number or a zoom, goes through
 * setSelection or showMarkers, which keep the waveform and the two text fields in step. Saving
 * writes the file, registers it in the media store and returns the new track as the activity
 * result. For alarm, notification or ringtone it then offers to make the sound the default or give
 * it to a contact, and grantPermission completes the default after a write-settings grant.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.view.WaveformView;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.io.File;
import java.util.Locale;

/**
 * Cuts a song into a ringtone: the waveform with the start and end markers (dragged on the
 * waveform or typed in seconds), zoom, playback of the choice, and saving it as music, alarm,
 * notification or ringtone, after which the sound can be made the default or given to a contact.
 * Opened with the file's path as the intent's data.
 */
public class AudioEditorActivity extends NeedPermissionActivity {
    /**
     * Implemented by MarkerListener and handed to the waveform with setListener; in this activity
     * only touch start and touch move do anything, and the other callbacks are empty.
     */
    public interface ViewListener {
        void waveformTouchStart(float x);

        void waveformTouchMove(float x);

        void waveformTouchEnd();

        void waveformFling(float vx);

        void waveformDraw();
    }

    /**
     * The save kinds are in the same order as the choices listed in chooseTypeAndSave, so the
     * index the dialog reports is passed straight to save as the type; save uses the music folder
     * for any value other than alarm, notification or ringtone.
     */
    static final int TYPE_MUSIC = 0;
    static final int TYPE_ALARM = 1;
    static final int TYPE_NOTIFICATION = 2;
    static final int TYPE_RINGTONE = 3;
    private static final String DATA_FRAGMENT = "data";
    /**
     * The first selection is the opening 30 seconds, or the whole file if it is shorter.
     */
    private static final int DEFAULT_LENGTH_SECONDS = 30;

    private WaveformView waveform;
    private EditText startText;
    private EditText endText;
    private DataFragment data;
    private SoundFile soundFile;
    private String path;
    /**
     * Kept by setSelection so that 0 <= startSeconds <= endSeconds <= the file's length in
     * seconds.
     */
    private double startSeconds;
    private double endSeconds;
    /**
     * Decided once at touch start and then used by every move of the same drag.
     */
    private boolean movingStart;
    /**
     * True only while showMarkers writes the fields, so SecondsWatcher ignores those writes
     * instead of feeding them back into setSelection.
     */
    private boolean updatingTexts;
    /** The kind of default that make-default waits to set for the write-settings grant, or -1. */
    private int defaultType = -1;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Polls every 50 ms while the player runs and moves the cursor. When the position reaches the
     * end marker it pauses and clears the cursor with -1, so an end of 12.5 s stops playback at
     * 12500 ms. Once the player is no longer playing, for example after Play pauses it, the
     * watcher stops rescheduling itself.
     */
    private final Runnable playbackWatcher = new Runnable() {
        @Override
        public void run() {
            MediaPlayer player = data.getMediaPlayer();
            if (player.isPlaying()) {
                int position = player.getCurrentPosition();
                if (position >= endSeconds * 1000) {
                    player.pause();
                    waveform.setPlayback(-1);
                } else {
                    waveform.setPlayback(waveform.millisecsToPixels(position));
                    handler.postDelayed(this, 50);
                }
                waveform.invalidate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature are set before super.onCreate and before any content
        // view, because Android rejects requestWindowFeature after the content is set.
        setTheme(appInstance.getThemeNoActionBar_());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        if (terminateActivity)
            return;
        // Without write-storage permission or a data URI there is nothing to read or save into, so
        // the activity stops before building its views.
        if (!checkWriteStoragePermission(false) || getIntent().getData() == null) {
            forcedStop();
            return;
        }
        setContentView(R.layout.audio_editor_layout);
        path = getIntent().getData().getPath();
        waveform = findViewById(R.id.waveform);
        waveform.setIsMainView(true);
        waveform.recomputeHeights(getResources().getDisplayMetrics().density);
        waveform.setListener(new MarkerListener());
        startText = findViewById(R.id.editor_start);
        endText = findViewById(R.id.editor_end);
        startText.addTextChangedListener(new SecondsWatcher(true));
        endText.addTextChangedListener(new SecondsWatcher(false));
        findViewById(R.id.editor_play).setOnClickListener(v -> play());
        findViewById(R.id.editor_zoom_in).setOnClickListener(v -> {
            if (soundFile != null && waveform.canZoomIn()) {
                waveform.zoomIn();
                showMarkers();
            }
        });
        findViewById(R.id.editor_zoom_out).setOnClickListener(v -> {
            if (soundFile != null && waveform.canZoomOut()) {
                waveform.zoomOut();
                showMarkers();
            }
        });
        findViewById(R.id.editor_save).setOnClickListener(v -> chooseTypeAndSave());

        // A fragment found by tag still holds the sound and player from before a recreation.
        // commitNow adds a new fragment synchronously, so it can be used on the very next lines.
        data = (DataFragment) getSupportFragmentManager().findFragmentByTag(DATA_FRAGMENT);
        if (data == null) {
            data = new DataFragment();
            getSupportFragmentManager().beginTransaction().add(data, DATA_FRAGMENT).commitNow();
        }
        data.setMediaPlayerSource(path);
        // The player prepares while the file is read, so that the first Play plays.
        data.getMediaPlayer();
        if (data.getSoundFile() != null) {
            showSound(data.getSoundFile());
        } else {
            showProgressDialog();
            // The whole file is decoded off the UI thread. The result reaches the fragment and the
            // views only through runOnUiThread. On any failure the activity shows the error and
            // finishes.
            new Thread(() -> {
                try {
                    SoundFile read = SoundFile.create(new File(path));
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        data.setData(read);
                        showSound(read);
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        dismissProgressDialog();
                        CustomToast.makeText(this, getCustomString(R.string.rrero) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
                        finish();
                    });
                }
            }).start();
        }
    }

    /**
     * Stores the sound and gives it to the waveform before setSelection runs, because setSelection
     * reads soundFile for the length.
     */
    private void showSound(SoundFile sound) {
        soundFile = sound;
        waveform.setSoundData(sound, -1, -1);
        double length = sound.framesToSeconds(sound.getNumFrames());
        setSelection(0, Math.min(length, DEFAULT_LENGTH_SECONDS));
    }

    /** Moves the markers, kept within the file and in order, and shows them. */
    void setSelection(double start, double end) {
        // Start is clamped into the file first and end is then clamped to at least start. For
        // example, with a 20 s file, setSelection(25, 10) gives start 20 and end max(20, 10) = 20.
        double length = soundFile.framesToSeconds(soundFile.getNumFrames());
        startSeconds = Math.max(0, Math.min(start, length));
        endSeconds = Math.max(startSeconds, Math.min(end, length));
        showMarkers();
    }

    /**
     * Seconds are turned into pixels at the waveform's current zoom, which is why the zoom buttons
     * call this again. A field that has focus is not rewritten, so text being typed is left alone.
     * Values use two decimals in Locale.US, giving a dot separator that Double.parseDouble reads
     * back.
     */
    private void showMarkers() {
        waveform.setParameters(waveform.secondsToPixels(startSeconds), waveform.secondsToPixels(endSeconds),
                waveform.getOffset());
        waveform.invalidate();
        updatingTexts = true;
        if (!startText.hasFocus())
            startText.setText(String.format(Locale.US, "%.2f", startSeconds));
        if (!endText.hasFocus())
            endText.setText(String.format(Locale.US, "%.2f", endSeconds));
        updatingTexts = false;
    }

    double getStartSeconds() {
        return startSeconds;
    }

    double getEndSeconds() {
        return endSeconds;
    }

    /**
     * Toggles between pause and play, and does nothing until the fragment reports the player
     * prepared. Each start plays from the start marker, and playbackWatcher stops it at the end
     * marker.
     */
    private void play() {
        MediaPlayer player = data.getMediaPlayer();
        if (!DataFragment.isPrepared())
            return;
        if (player.isPlaying()) {
            player.pause();
            return;
        }
        player.seekTo((int) (startSeconds * 1000));
        player.start();
        handler.post(playbackWatcher);
    }

    private void chooseTypeAndSave() {
        // An empty range, or a sound that is still loading, gives nothing to write.
        if (soundFile == null || endSeconds <= startSeconds)
            return;
        String[] types = {getCustomString(R.string.nsreys_ttg_cmentcanttioes_iugco),
                getCustomString(R.string.istgctseertcoga_m_anoynnlas_tetr),
                getCustomString(R.string.ieeifgetsgosnatytcctocsiaor_notntn_ti_n),
                getCustomString(R.string.srinentengrot_nsy_ieostg_taccogentt)};
        showCustomDialog(new CustomDialog(this).setItems(types, (dialog, which, id) -> {
            dialog.dismiss();
            // which is 0 to 3, matching TYPE_MUSIC to TYPE_RINGTONE.
            save(which);
        }));
    }

    /**
     * Writes the choice into the folder of its kind and adds it to the media store; the library
     * adds the track that the result hands it.
     */
    LocalTrack save(int type) {
        try {
            String folderKey;
            ApplicationPrefrences prefs = ApplicationPrefrences.getInstance();
            switch (type) {
                case TYPE_ALARM:
                    folderKey = prefs.ALARM_PATH;
                    break;
                case TYPE_NOTIFICATION:
                    folderKey = prefs.NOTIF_PATH;
                    break;
                case TYPE_RINGTONE:
                    folderKey = prefs.RINGTONE_PATH;
                    break;
                default:
                    folderKey = prefs.MUSIC_PATH;
                    break;
            }
            // The target folder comes from the preference key for the chosen kind and is created
            // if it is missing.
            File folder = new File(prefs.getHomeFolder(folderKey));
            folder.mkdirs();
            String name = new File(path).getName();
            int dot = name.lastIndexOf('.');
            // The title is the source name without its extension plus the rounded marker seconds,
            // so "song.mp3" cut from 12.4 to 41.6 s gives "song 12-42". A name whose only dot is
            // its first character, such as ".x", is kept whole because dot > 0 fails.
            String title = (dot > 0 ? name.substring(0, dot) : name) + " " + Math.round(startSeconds) + "-" + Math.round(endSeconds);
            File out = new File(folder, title + soundFile.getExtension());
            // Numbering starts at 2 and goes up until a name is free, for example "song 12-42
            // 2.mp3".
            for (int i = 2; out.exists(); i++)
                out = new File(folder, title + " " + i + soundFile.getExtension());
            // Both markers are rounded to whole frames, and the count is the difference between
            // them; writeFile clips the range to the file.
            int startFrame = soundFile.secondsToFrames(startSeconds);
            soundFile.writeFile(out, startFrame, soundFile.secondsToFrames(endSeconds) - startFrame);

            long duration = Math.round((endSeconds - startSeconds) * 1000);
            Uri uri = insertIntoMediaStore(out, title, duration, type);
            // The id is the new media store row's id, or one derived by EntityUtils from the
            // file's modification time and path if the insert failed.
            long id = uri != null ? ContentUris.parseId(uri)
                    : EntityUtils.getInstance().getLocalTrackUniqueId(out.lastModified(), out.getPath());
            LocalTrack track = new LocalTrack(id, title, out.getPath());
            track.duration = duration;
            track.displayName = out.getName();
            // The fragment keeps the URI, so afterSave and grantPermission later read it back with
            // data.getUri(). The plain file URI stands in when the insert gave none.
            data.saveParameters(uri != null ? uri : Uri.fromFile(out), out.getPath());
            // The caller receives the new track under the extra "RET". Music finishes at once; the
            // other kinds wait for the follow-up dialog.
            setResult(RESULT_OK, new Intent().putExtra("RET", track));
            if (type == TYPE_MUSIC) {
                finish();
            } else {
                afterSave(track, type);
            }
            return track;
        } catch (Exception e) {
            CustomToast.makeText(this, getCustomString(R.string.rrero) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    /**
     * Exactly one of the four IS_ flags is true for a known type. The MIME type follows the file's
     * extension. Any failure returns null, which makes save fall back to a file URI.
     */
    private Uri insertIntoMediaStore(File file, String title, long duration, int type) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getPath());
        values.put(MediaStore.MediaColumns.TITLE, title);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, file.getName().endsWith(".mp3") ? "audio/mpeg" : "audio/x-wav");
        values.put(MediaStore.Audio.Media.DURATION, duration);
        values.put(MediaStore.Audio.Media.IS_MUSIC, type == TYPE_MUSIC);
        values.put(MediaStore.Audio.Media.IS_ALARM, type == TYPE_ALARM);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, type == TYPE_RINGTONE);
        try {
            return getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getPath()), values);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The dialog replies through a Message whose arg1 is the id of the button pressed.
     * Make-default maps the save kind to the RingtoneManager type and records it in defaultType
     * before asking, so grantPermission can finish the job if a write-settings grant is needed.
     * The activity finishes here only when makeSongAsDefault returns true. Choosing a contact or
     * any other reply always finishes.
     */
    private void afterSave(LocalTrack track, int type) {
        Handler replies = new Handler(Looper.getMainLooper(), message -> {
            RingtoneItemWrapper wrapper = new RingtoneItemWrapper(this);
            if (message.arg1 == R.id.button_make_default) {
                defaultType = type == TYPE_ALARM ? RingtoneManager.TYPE_ALARM
                        : type == TYPE_NOTIFICATION ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE;
                if (wrapper.makeSongAsDefault(defaultType, data.getUri()))
                    finish();
            } else if (message.arg1 == R.id.button_choose_contact) {
                appInstance.setTempEntity(track, 6);
                wrapper.callContactActivity();
                finish();
            } else {
                finish();
            }
            return true;
        });
        showCustomDialog(new AfterSaveActionDialog(this, Message.obtain(replies)));
    }

    /** After the write-settings grant that make-default asked for, the cut becomes that default. */
    @Override
    protected void grantPermission(int request) {
        // Acts only on the write-settings request and only after make-default has set defaultType;
        // any other grant is ignored here.
        if (request == WRITE_SETTINGS_REQUEST && defaultType != -1) {
            new RingtoneItemWrapper(this).performGrantPermission(request, defaultType, data.getUri());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The watcher is removed so it never runs against a destroyed activity. The player is
        // reset only when the activity is really finishing; on a recreation the fragment found
        // again in onCreate still holds it.
        handler.removeCallbacks(playbackWatcher);
        if (isFinishing() && data != null)
            data.resetMediaPlayer();
        super.onDestroy();
    }

    /** A touch moves the nearer marker; a drag carries it along. */
    private class MarkerListener implements ViewListener {
        @Override
        public void waveformTouchStart(float x) {
            if (soundFile == null)
                return;
            // The touch x plus the waveform's scroll offset gives an absolute pixel, which is
            // turned into seconds. The nearer marker is chosen, and a tie goes to the start: with
            // markers at 10 and 20 s, a touch at 15 s moves the start.
            double seconds = waveform.pixelsToSeconds((int) x + waveform.getOffset());
            movingStart = Math.abs(seconds - startSeconds) <= Math.abs(seconds - endSeconds);
            waveformTouchMove(x);
        }

        @Override
        public void waveformTouchMove(float x) {
            if (soundFile == null)
                return;
            double seconds = waveform.pixelsToSeconds((int) x + waveform.getOffset());
            // A dragged marker cannot pass the other one: the start is capped at end and the end
            // is held at or above start.
            if (movingStart)
                setSelection(Math.min(seconds, endSeconds), endSeconds);
            else
                setSelection(startSeconds, Math.max(seconds, startSeconds));
        }

        @Override
        public void waveformTouchEnd() {
        }

        @Override
        public void waveformFling(float vx) {
        }

        @Override
        public void waveformDraw() {
        }
    }

    /**
     * One watcher per field; start tells which marker the typed seconds set.
     */
    private class SecondsWatcher implements TextWatcher {
        private final boolean start;

        SecondsWatcher(boolean start) {
            this.start = start;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable text) {
            if (updatingTexts || soundFile == null)
                return;
            try {
                // A start typed past the end pushes the end along, so with end 12, typing 15 gives
                // 15 to 15. An end typed below the start is raised to the start by setSelection.
                // Partial input such as "1." or "" fails to parse and is ignored until the text is
                // a number.
                double seconds = Double.parseDouble(text.toString());
                if (start)
                    setSelection(seconds, Math.max(seconds, endSeconds));
                else
                    setSelection(startSeconds, seconds);
            } catch (NumberFormatException ignored) {
                // the text is being typed
            }
        }
    }
}
