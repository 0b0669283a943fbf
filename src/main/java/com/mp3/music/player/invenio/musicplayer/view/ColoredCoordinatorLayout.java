/*
 * CoordinatorLayout that paints itself with the color scheme's background color once, right after
 * the superclass constructor finishes.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredCoordinatorLayout extends CoordinatorLayout {

    public ColoredCoordinatorLayout(Context context) {
        super(context);
        setBackgroundColor();
    }

    public ColoredCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor();
    }

    public ColoredCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor();
    }

    private void setBackgroundColor() {
        // This private no-argument overload resolves to the inherited setBackgroundColor(int), not
        // to itself, so there is no recursion.
        setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
    }
}
