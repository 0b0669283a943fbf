/*
 * RelativeLayout whose background is set to the color scheme's background color once in each of
 * its four constructors, with no XML attribute handling. An existing instance does not pick up
 * later scheme changes.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredRelativeLayout extends RelativeLayout {

    public ColoredRelativeLayout(Context context) {
        super(context);
        changeColorScheme();
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColorScheme();
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeColorScheme();
    }

    public ColoredRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeColorScheme();
    }

    /**
     * Change the background color of the view to match the current color scheme
     */
    private void changeColorScheme() {
        // The scheme is read through the application instance at construction time, so the color
        // matches whatever scheme is current when the layout is inflated.
        setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
    }
}
