/*
 * Floating action button whose background fill is tinted with the scheme's accent color in each
 * constructor, replacing any background tint set in XML or the theme.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomFloatingActionButton extends FloatingActionButton {

    public CustomFloatingActionButton(Context context) {
        super(context);
        changeColorScheme();
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColorScheme();
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeColorScheme();
    }

    /**
     * Change the color scheme to match the current theme
     */
    private void changeColorScheme() {
        // A single-color ColorStateList makes pressed and all other states share the accent color.
        setBackgroundTintList(ColorStateList.valueOf(RingtoneApplication.getApplicationInstance().getColorScheme()
                .getAccentColor()));
    }
}
