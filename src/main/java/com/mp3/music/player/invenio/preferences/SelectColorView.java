/*
 * Builds one colour editing page of the theme screen, with a colour picker, up to three swatches,
 * and a miniature player, tab bar and app bar that preview the edits live. The mode chooses what
 * is edited: app bar and accent colours, player text and background colours, or the single page
 * background colour. The picker edits the swatch chosen by selectedIndex, and each change is
 * written into colors and painted onto the matching preview views. Save copies colors into the
 * app's colour scheme, closes the page, and asks ThemeActivity to refresh for that mode; Cancel
 * only closes it.
 */
package com.mp3.music.player.invenio.preferences;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.view.ColoredTextView;
import com.mp3.music.player.invenio.musicplayer.view.ColoredView;
import com.mp3.music.player.invenio.musicplayer.view.CustomTabLayout;
import com.mp3.music.player.invenio.musicplayer.view.PlaybackProgressView;

public class SelectColorView implements ColorPickerView.OnColorChangedListener, View.OnClickListener {

    public static final int PRIMARY_MODE = 1;
    public static final int PLAYER_MODE = 2;
    public static final int BACKGROUND_MODE = 3;
    /**
     * Index into colors and selectableView that the picker edits. It stays 0 in BACKGROUND_MODE,
     * because the swatches are hidden there and cannot be tapped.
     */
    private int selectedIndex = 0;
    private View parent;
    /**
     * Working colours indexed like the swatches; the array passed to the constructor is written to
     * directly.
     */
    private int[] colors;
    private View[] selectableView;
    private final ColorPickerView cpv;
    private LinearLayout playerBackgorund;
    private ThemeActivity activity;
    private int mode;
    private CustomTabLayout tabLayout;
    private RelativeLayout appBar;
    private PlaybackProgressView progressView;
    private ColoredTextView tvTitle;
    private ColoredTextView tvArtist;
    private ColoredView btnPrev;
    private ColoredView btnPLay;
    private ColoredView btnNext;
    private ColoredView btnSettings;


    /**
     * colors needs at least three entries unless mode is BACKGROUND_MODE, where only colors[0] is
     * read.
     */
    SelectColorView(ThemeActivity context, ViewGroup container, int mode, int[] colors) {
        this.activity = context;
        this.mode = mode;
        this.colors = colors;

        parent = LayoutInflater.from(context).inflate(R.layout.color_picker_view, container, false);
        playerBackgorund = parent.findViewById(R.id.player_layout);
        tvTitle = parent.findViewById(R.id.tvTitle);
        tvTitle.setText(activity.getCustomString(R.string.lheiteclrapetd_lo));
        tvArtist = parent.findViewById(R.id.tvArtist);
        tvArtist.setText(activity.getCustomString(R.string.loc_etriaahtrpslde));
        progressView = parent.findViewById(R.id.songProgress);
        btnPrev = parent.findViewById(R.id.btn_prev);
        btnPLay = parent.findViewById(R.id.btn_play);
        btnNext = parent.findViewById(R.id.btn_next);
        btnSettings = parent.findViewById(R.id.trackSettings);
        tabLayout = parent.findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText(context.getCustomString(R.string.bl_u_tsabietamlt)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getCustomString(R.string.litiss_tabt_terat)));
        tabLayout.addTab(tabLayout.newTab().setText(context.getCustomString(R.string.bl_c_tstaietakrt)));
        appBar = parent.findViewById(R.id.app_bar);
        appBar.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
        // Starts the app bar children with the saved text colour, using a colour filter on API 21
        // and lower and a background tint list above it, the same split used when swatch 2
        // changes.
        for (int j = 0; j < appBar.getChildCount(); j++) {
            if (Build.VERSION.SDK_INT <= 21) {
                appBar.getChildAt(j).getBackground().setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
            } else {
                ViewCompat.setBackgroundTintList(appBar.getChildAt(j), ColorStateList.valueOf(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor()));
            }
        }
        selectableView = new View[3];
        selectableView[0] = parent.findViewById(R.id.view1);
        selectableView[1] = parent.findViewById(R.id.view2);
        selectableView[2] = parent.findViewById(R.id.view3);

        // BACKGROUND_MODE edits a single colour, so the swatches are hidden and get no listeners;
        // otherwise each swatch shows its starting colour and becomes a selector.
        if (mode == BACKGROUND_MODE) {
            for (int i = 0; i < 3; i++) {
                selectableView[i].setVisibility(View.GONE);
            }
        } else {
            for (int i = 0; i < 3; i++) {
                selectableView[i].setBackgroundColor(colors[i]);
                selectableView[i].setOnClickListener(this);
            }
        }
        parent.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
        playerBackgorund.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPlayerBackgroundColor());
        cpv = parent.findViewById(R.id.cpv);
        // The picker starts on colors[0] to match the initial selectedIndex of 0.
        cpv.setColor(colors[0]);
        cpv.setOnColorChangedListener(this);
        parent.findViewById(R.id.btn_cancel).setOnClickListener(this);
        parent.findViewById(R.id.btn_save).setOnClickListener(this);

        ((Button) parent.findViewById(R.id.btn_cancel)).setText(activity.getCustomString(R.string.nuoe_ctbtalnc));
        ((Button) parent.findViewById(R.id.btn_save)).setText(activity.getCustomString(R.string.tsebvtno_au));
    }

    public View getView() {
        return parent;
    }

    @Override
    public void onColorChanged(int color) {
        // Keeps the working colour and its swatch in step before repainting the preview; in
        // BACKGROUND_MODE the hidden first swatch is still recoloured.
        colors[selectedIndex] = color;
        selectableView[selectedIndex].setBackgroundColor(color);
        switch (mode) {
            // Each swatch drives the preview views of the scheme colour it is saved as: 0 is
            // primary (tab and app bar background), 1 is accent (tab indicator and progress bar),
            // and 2 is app bar text (tab text and app bar child tint).
            case PRIMARY_MODE:
                switch (selectedIndex) {
                    case 0:
                        tabLayout.changeBackground(color);
                        appBar.setBackgroundColor(color);
                        break;
                    case 1:
                        tabLayout.changeSelectedTabIndicator(color);
                        progressView.setProgressColor(color);
                        break;
                    case 2:
                        tabLayout.changeTabTextColor(color);
                        for (int j = 0; j < appBar.getChildCount(); j++) {
                            if (Build.VERSION.SDK_INT <= 21) {
                                appBar.getChildAt(j).getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
                            } else {
                                ViewCompat.setBackgroundTintList(appBar.getChildAt(j), ColorStateList.valueOf(color));
                            }
                        }
                        break;
                }

                break;
            // 0 is the primary text colour (title and playback buttons), 1 is the secondary text
            // colour (artist and settings button), and 2 is the player background.
            case PLAYER_MODE:
                switch (selectedIndex) {
                    case 0:
                        tvTitle.setTextColor(color);
                        btnNext.setTintColor(color);
                        btnPLay.setTintColor(color);
                        btnPrev.setTintColor(color);
                        break;
                    case 1:
                        tvArtist.setTextColor(color);
                        btnSettings.setTintColor(color);
                        break;
                    case 2:
                        playerBackgorund.setBackgroundColor(color);
                        break;
                }
                break;
            // The single colour here repaints the whole page behind the preview.
            case BACKGROUND_MODE:
                parent.setBackgroundColor(color);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Cancel closes without touching the colour scheme; the edits remain only in colors.
            case R.id.btn_cancel:
                activity.hideContentView();
                break;
            case R.id.btn_save:
                // Save writes colors to the scheme in the same index order the preview used, then
                // closes the page and lets ThemeActivity repaint for this mode.
                switch (mode) {
                    case PRIMARY_MODE:
                        RingtoneApplication.getApplicationInstance().getColorScheme().setPrimaryColor(colors[0]);
                        RingtoneApplication.getApplicationInstance().getColorScheme().setAccentColor(colors[1]);
                        RingtoneApplication.getApplicationInstance().getColorScheme().setAppBarTextColor(colors[2]);
                        break;
                    case PLAYER_MODE:
                        RingtoneApplication.getApplicationInstance().getColorScheme().setPrimaryTextColor(colors[0]);
                        RingtoneApplication.getApplicationInstance().getColorScheme().setSecondaryTextColor(colors[1]);
                        RingtoneApplication.getApplicationInstance().getColorScheme().setPlayerBackgroundColor(colors[2]);
                        break;
                    case BACKGROUND_MODE:
                        RingtoneApplication.getApplicationInstance().getColorScheme().setBackgroundColor(colors[0]);
                        break;
                }
                activity.hideContentView();
                activity.invalidateColors(mode);
                break;
            // Selecting a swatch loads its colour into the picker and makes it the target of later
            // changes; swatches 0 and 1 never show the alpha slider.
            case R.id.view1:
                cpv.setColor(colors[0]);
                cpv.setAlphaSliderVisible(false);
                selectedIndex = 0;
                break;
            case R.id.view2:
                cpv.setColor(colors[1]);
                cpv.setAlphaSliderVisible(false);
                selectedIndex = 1;
                break;
            case R.id.view3:
                cpv.setColor(colors[2]);
                // Only swatch 2 in PLAYER_MODE, the player background, offers the alpha slider, so
                // it alone can be given a translucent colour.
                if (mode==PLAYER_MODE) {
                    cpv.setAlphaSliderVisible(true);
                }else{
                    cpv.setAlphaSliderVisible(false);
                }
                selectedIndex = 2;
                break;

        }
    }

    /**
     * Hides the alpha slider whichever swatch is selected, without changing selectedIndex.
     */
    public void hideAlphaSlider(){
        cpv.setAlphaSliderVisible(false);
    }
}
