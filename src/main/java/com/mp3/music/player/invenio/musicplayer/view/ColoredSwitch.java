/*
 * Platform Switch whose thumb is recolored with the color scheme's accent color once per
 * construction. The track is left untouched and keeps its theme color.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.Switch;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredSwitch extends Switch {

    public ColoredSwitch(Context context) {
        super(context);
        changeBackground();
    }

    public ColoredSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeBackground();
    }

    public ColoredSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeBackground();
    }

    public ColoredSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeBackground();
    }

    private void changeBackground() {
        // SRC_IN keeps the thumb's shape from its alpha channel and replaces every visible pixel
        // with the accent color, so checked and unchecked thumbs get the same color.
        getThumbDrawable().setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor(),
                PorterDuff.Mode.SRC_IN);
    }
}
