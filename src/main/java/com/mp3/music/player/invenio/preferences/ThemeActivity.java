/*
 * Screen for editing the app's look. A spinner picks one of seven preset color schemes, swatches
 * show the current scheme's colors, and tapping a group opens a picker view inside contentHolder.
 * Choosing a preset or a custom color saves the shared ColorScheme and recreates the activity, and
 * the static needSetREsult flag carries RESULT_OK across that recreation. The background preview
 * is requested from ImageLoader and arrives in handleMessage with what-code 24. A gallery image
 * picked through ImagePicker (request 147) is cropped with CropImage, and the cropped file is
 * handed to the open SelectBackgroundView.
 */
package com.mp3.music.player.invenio.preferences;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.utils.ImagePicker;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

public class ThemeActivity extends HasAdvertisingActivity implements View.OnClickListener, Handler.Callback {

    private Spinner spinner;
    private ColorScheme colorScheme;
    private View primaryColor;
    private View accentColor;
    private View appBarTextColor;
    private View primaryTextColor;
    private View secondaryTextColor;
    private View playerBackground;
    private LinearLayout contentHolder;
    private SelectBackgroundView selectBackgroundView;
    private ImageView backgroundImageView;
    private ImageView backgroundImageSmallView;
    private ImageView backgroundColorSmallView;

    /**
     * Static so it survives recreate(). It is set just before recreating after a scheme change,
     * then read and cleared in the next onCreate so the new instance reports RESULT_OK to its
     * caller.
     */
    private static boolean needSetREsult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title feature are applied before super.onCreate and setContentView
        // so they take effect on the inflated layout.
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout direction is forced only when the RTL flag preference is on; otherwise the system
        // default direction stays in place.
        if (appPrefsInstance.isUseRTLFlag()) getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.theme_layout);
        colorScheme = RingtoneApplication.getApplicationInstance().getColorScheme();
        findViewById(R.id.primary_color_holder).setOnClickListener(this);
        findViewById(R.id.text_color_holder).setOnClickListener(this);
        findViewById(R.id.holder).setOnClickListener(this);
        findViewById(R.id.holder2).setOnClickListener(this);


        final String[] themes = {
                getCustomString(R.string.hmioegn_ietd),
                getCustomString(R.string.erntem_egeh),
                getCustomString(R.string.hmpeelu_petr),
                getCustomString(R.string.hmneegr_oeta),
                getCustomString(R.string.yhegte_rem),
                getCustomString(R.string.earhdmte_k),
                getCustomString(R.string.hmuleaa_metn)
        };
        ((TextView) findViewById(R.id.title_themes)).setText(getCustomString(R.string.se_gneistmehtt));
        ((TextView) findViewById(R.id.title_background_image)).setText(getCustomString(R.string.begns_u_ismegrndkiataagtc));
        ((TextView) findViewById(R.id.title_background_color)).setText(getCustomString(R.string.begns_u_csororndkiatolgtc));
        ((TextView) findViewById(R.id.title_primary_colors)).setText(getCustomString(R.string.etrrmtyc_g_raoslsonpisi));
        ((TextView) findViewById(R.id.title_player_color)).setText(getCustomString(R.string.eioo_gelsrltypt_ncsasr));
        spinner = (Spinner) findViewById(R.id.theme_spinner);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.simple_list_item_2 , themes);

        spinner.setAdapter(adapter);
        final int selectedTheme = colorScheme.getId();
        // The scheme id doubles as the spinner position, so scheme ids must follow the order of
        // the themes array; for example, id 2 selects the third name.
        spinner.setSelection(selectedTheme);
        // One object listens for both touch and selection. A selection event that no touch came
        // before, such as one the Spinner may deliver on first layout, is ignored.
        final SpinnerInteractionListener listener = new SpinnerInteractionListener();
        spinner.setOnItemSelectedListener(listener);
        spinner.setOnTouchListener(listener);
        primaryColor = findViewById(R.id.primary_color);
        accentColor = findViewById(R.id.accent_color);
        appBarTextColor = findViewById(R.id.app_bar_text_color);
        primaryTextColor = findViewById(R.id.primary_text_color);
        secondaryTextColor = findViewById(R.id.secondary_text_color);
        playerBackground = findViewById(R.id.player_background_color);
        backgroundImageView = (ImageView) findViewById(R.id.background_image_view);
        backgroundImageSmallView = (ImageView) findViewById(R.id.background_image_small_view);
        backgroundColorSmallView = (ImageView) findViewById(R.id.background_color_small_view);
        // initColors fills the swatches at once, while initBackground may finish later through
        // handleMessage.
        initColors();
        initBackground();

        contentHolder = (LinearLayout) findViewById(R.id.content_holder);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Tint the status bar with the scheme's dark primary color
            final Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryDarkColor());
        }
        // This only runs in the instance created by recreate() after a scheme change, and it
        // passes RESULT_OK on. Clearing the flag keeps later opens from reporting a change.
        if (needSetREsult) {
            setResult(RESULT_OK);
            needSetREsult = false;
        }
    }

    private void initBackground() {
        // An id of -2 skips loading and shows the scheme's background color instead. Any other id
        // is requested from ImageLoader with a Handler on this activity and what-code 24, so the
        // result comes back through handleMessage.
        if (GlobalPreferences.getInstance().getBackgroundImageId() != -2) {
            ImageLoader imageLoaderInstance =  ImageLoader.getInstance();
            ImageLoader.getInstance().loadImage(imageLoaderInstance.new ImageLoadData(new Handler(this), 24, GlobalPreferences.getInstance().getBackgroundImageId()));
        } else {
            backgroundImageView.setVisibility(View.GONE);
            backgroundImageSmallView.setImageBitmap(null);
            backgroundImageSmallView.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
        }
    }

    /**
     * Each swatch view takes its color as a plain background. This runs once per onCreate, since
     * every scheme change recreates the activity.
     */
    private void initColors() {
        primaryColor.setBackgroundColor(colorScheme.getPrimaryColor());
        accentColor.setBackgroundColor(colorScheme.getAccentColor());
        appBarTextColor.setBackgroundColor(colorScheme.getAppBarTextColor());
        primaryTextColor.setBackgroundColor(colorScheme.getPrimaryTextColor());
        secondaryTextColor.setBackgroundColor(colorScheme.getSecondaryTextColor());
        playerBackground.setBackgroundColor(colorScheme.getPlayerBackgroundColor());
        backgroundColorSmallView.setBackgroundColor(colorScheme.getBackgroundColor());
    }

    @Override
    public void onClick(View v) {
        // Every branch adds one picker view to contentHolder and shows it. Each SelectColorView
        // gets a distinct mode number (3, 1 or 2) together with the current colors of its group.
        switch (v.getId()) {
            case R.id.holder:
                // Only the background picker is kept in a field, so that onBackPressed can reload
                // the preview and onActivityResult can hand it a cropped image.
                selectBackgroundView = new SelectBackgroundView(this, contentHolder);
                contentHolder.addView(selectBackgroundView.getView());
                contentHolder.setVisibility(View.VISIBLE);
                break;
            case R.id.holder2:
                SelectColorView selectColor = new SelectColorView(this, contentHolder,
                        3, new int[]{colorScheme.getBackgroundColor()});
                contentHolder.addView(selectColor.getView());
                contentHolder.setVisibility(View.VISIBLE);
                break;
            case R.id.primary_color_holder:
                selectColor = new SelectColorView(this, contentHolder,
                        1,  colorScheme.getPrimaryGroupColor());
                contentHolder.addView(selectColor.getView());
                contentHolder.setVisibility(View.VISIBLE);
                break;
            case R.id.text_color_holder:
                selectColor = new SelectColorView(this, contentHolder,
                        2,  colorScheme.getPlayerGroupColor());
                contentHolder.addView(selectColor.getView());
                contentHolder.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Removing all children and clearing selectBackgroundView makes the next tap start with a
     * fresh picker and keeps a late crop result from going to a closed one.
     */
    public void hideContentView() {
        contentHolder.setVisibility(View.GONE);
        contentHolder.removeAllViews();
        selectBackgroundView = null;
    }

    @Override
    public void onBackPressed() {
        // Back closes one layer at a time: first a custom dialog if one is showing, then an open
        // picker, and only then the activity.
        if (dismissCustomDialog()) return;
        if (contentHolder.getVisibility() == View.VISIBLE) {
            if (selectBackgroundView != null) {
                // The reload has to happen before hideContentView, because hideContentView clears
                // selectBackgroundView.
                initBackground();//in case if user added new background images, we should reload images
            }
            hideContentView();
            // RESULT_OK is set whenever a picker is closed, whether or not anything changed.
            setResult(RESULT_OK);
        }
        else super.onBackPressed();
    }

    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        /**
         * Set by any touch on the spinner and cleared after one handled selection, so only the
         * first selection after a touch recreates the activity.
         */
        boolean userSelect = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int pos, long id) {
            if ( userSelect ) {
                // The spinner position is used directly as the scheme id. The scheme is saved
                // before recreate() so that the new instance reads it in onCreate.
                colorScheme.changeColorScheme(pos, true);
                colorScheme.saveColorScheme();
                needSetREsult = true;
                recreate();
                userSelect = false;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    public void invalidateColors(int mode) {
        // Switches to scheme 6, the last entry of the themes array, then saves, flags the result
        // and recreates in the same way as a spinner choice.
        colorScheme.changeColorScheme(6, false);
        colorScheme.saveColorScheme();
        needSetREsult = true;
        recreate();
    }

    public void getImageFromGallery() {
        ImagePicker.getImageFromDevice(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 147) {
            // Only a successful result that carries a Uri is cropped; a cancel or an empty result
            // is ignored.
            if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                Display d = getWindowManager().getDefaultDisplay();
                Point p = new Point();
                d.getSize(p);
                // The display height is used for both sides of the requested square; for example,
                // a 1080x1920 screen asks for a 1920x1920 crop.
                int wid = p.y;
                // Every crop targets the same file, named background, in the app's files
                // directory.
                CropImage
                        .activity(data.getData())
                        .setFixAspectRatio(true).setAspectRatio(1, 1).setRequestedSize(wid, wid).setOutputUri(Uri.fromFile(new File(RingtoneApplication.getApplicationInstance().getFilesDir(), "background")))
                        .start(this);
            }
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                final Uri resultUri = result.getUri();
                // The cropped Uri is used only while the background picker is open; otherwise it
                // is dropped.
                if (selectBackgroundView != null && contentHolder.getVisibility() == View.VISIBLE) {
                    selectBackgroundView.addUserImage(resultUri);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // 24 matches the what-code passed to ImageLoadData in initBackground. A null bitmap falls
        // back to the same color-only preview as an id of -2; otherwise both image views show the
        // bitmap, with white behind the small one.
        if (msg.what == 24) {
            Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap == null) {
                backgroundImageView.setVisibility(View.GONE);
                backgroundImageSmallView.setImageBitmap(null);
                backgroundImageSmallView.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
            } else {
                backgroundImageView.setImageBitmap(bitmap);
                backgroundImageView.setVisibility(View.VISIBLE);
                backgroundImageSmallView.setBackgroundColor(getResources().getColor(R.color.white));
                backgroundImageSmallView.setImageBitmap(bitmap);
            }
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public String getActivitiesAddExtra() {
        return "T";
    }
}
