/*
 * Collapsing toolbar layout colored from the app scheme once at construction. It uses the primary
 * color for the content scrim shown when collapsed, primary dark for the status bar scrim, and the
 * app bar text color for the title in both states.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public CustomCollapsingToolbarLayout(Context context) {
        super(context);
        changeColorScheme();
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColorScheme();
    }

    public CustomCollapsingToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeColorScheme();
    }

    /**
     * Change the colors of the view to match the current color scheme
     */
    private void changeColorScheme() {
        setContentScrimColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
        setStatusBarScrimColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryDarkColor());
        setCollapsedTitleTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());
        // The expanded title setter used here takes a ColorStateList, so the single color is
        // wrapped; the collapsed setter above takes a plain int.
        setExpandedTitleTextColor(ColorStateList.valueOf(RingtoneApplication.getApplicationInstance().getColorScheme()
                .getAppBarTextColor()));
    }
}
