/*
 * Progress bar whose progress drawable is tinted with the scheme's accent color as soon as it is
 * built. setProgressColor later replaces that tint with any color through the same kind of filter.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.mp3.music.player.invenio.RingtoneApplication;

public class PlaybackProgressView extends ProgressBar {

    public PlaybackProgressView(Context context) {
        super(context);
        changeProgressColor();
    }

    public PlaybackProgressView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        changeProgressColor();
    }

    public PlaybackProgressView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        changeProgressColor();
    }

    public PlaybackProgressView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        changeProgressColor();
    }

    /**
     * SRC_IN keeps the drawable's shape and transparency and replaces its color with the accent.
     * The filter sits on the drawable held at this moment, so a drawable set later does not carry
     * it.
     */
    private void changeProgressColor() {
        getProgressDrawable().setColorFilter(RingtoneApplication.
                getApplicationInstance().getColorScheme().getAccentColor(), PorterDuff.Mode.SRC_IN);
    }

    public void setProgressColor(int color) {
        getProgressDrawable().setColorFilter(color,PorterDuff.Mode.SRC_IN);
    }
}
