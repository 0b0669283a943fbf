/*
 * Tab layout that paints itself from the application-wide color scheme as soon as it is built. Its
 * background comes from the primary color, its tab text from the app bar text color and its
 * selection indicator from the accent color. The three public change methods let a caller override
 * any one of these afterwards.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
        changeColorScheme();
    }

    public CustomTabLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        changeColorScheme();
    }

    /**
     * Fetches the scheme again for each color. ColorStateList.valueOf gives one color for every
     * state, so selected and unselected tab labels share the same text color.
     */
    private void changeColorScheme() {
        setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
        setTabTextColors(ColorStateList.valueOf(RingtoneApplication.getApplicationInstance()
                .getColorScheme().getAppBarTextColor()));
        setSelectedTabIndicatorColor(RingtoneApplication.getApplicationInstance()
                .getColorScheme().getAccentColor());
    }

    public void changeBackground(int bgColor) {
        setBackgroundColor(bgColor);
    }

    public void changeTabTextColor(int textColor) {
        setTabTextColors(ColorStateList.valueOf(textColor));
    }

    public void changeSelectedTabIndicator(int selectedTabIndicatorColor) {
        setSelectedTabIndicatorColor(selectedTabIndicatorColor);
    }


}
