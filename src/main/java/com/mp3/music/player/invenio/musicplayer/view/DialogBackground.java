/*
 * Relative layout used as a dialog backdrop. Whichever of its four constructors runs, it fills
 * itself once with the platform's dark or light background color, chosen by the scheme's
 * dark-background flag.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.RingtoneApplication;

public class DialogBackground extends RelativeLayout {

    public DialogBackground(Context context) {
        super(context);
        changeBackground();
    }

    public DialogBackground(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        changeBackground();
    }

    public DialogBackground(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        changeBackground();
    }

    public DialogBackground(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
        changeBackground();
    }

    /**
     * Calls Resources.getColor without a theme, so the result is the framework's fixed dark or
     * light background color rather than a themed value.
     */
    private void changeBackground() {
        if (RingtoneApplication.getApplicationInstance().getColorScheme().isDarkBackground()) {
            setBackgroundColor(getResources().getColor(android.R.color.background_dark));
        } else {
            setBackgroundColor(getResources().getColor(android.R.color.background_light));
        }
    }
}
