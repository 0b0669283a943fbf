/*
 * Platform progress bar whose progress tint is set to the scheme's accent color once in each of
 * its four constructors.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomProgressBar extends ProgressBar {

    public CustomProgressBar(Context context) {
        super(context);
        changeProgressTint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeProgressTint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeProgressTint();
    }

    public CustomProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeProgressTint();
    }

    private void changeProgressTint() {
        // Only the progress tint is changed. The secondary progress, background and indeterminate
        // tints keep their theme values.
        setProgressTintList(ColorStateList.valueOf(
                RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor()));
    }
}
