/*
 * Spinner whose background is tinted with the color scheme's primary text color. Every
 * constructor, including those taking a popup mode, applies the tint once after the superclass
 * constructor has run.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.view.ViewCompat;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredSpinner extends AppCompatSpinner {
    public ColoredSpinner(Context context) {
        super(context);
        changeBackground();
    }

    public ColoredSpinner(Context context, int mode) {
        super(context, mode);
        changeBackground();
    }

    public ColoredSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeBackground();
    }

    public ColoredSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeBackground();
    }

    public ColoredSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
        changeBackground();
    }

    private void changeBackground() {
        // ViewCompat applies the background tint through the compat path, so it also works on
        // versions without View.setBackgroundTintList. The tint affects only the background
        // drawable, not the item text.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(RingtoneApplication.getApplicationInstance()
                .getColorScheme().getPrimaryTextColor()));
    }
}
