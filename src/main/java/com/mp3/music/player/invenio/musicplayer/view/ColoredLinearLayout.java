/*
 * LinearLayout that picks its background from the app color scheme according to attributes in the
 * ColoredView styleable. When attributes are present, the translucent flag takes precedence over
 * the mode value: mode 0 gives the primary color and any other mode gives the plain background.
 * Without attributes it uses the background color.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ColorScheme;

public class ColoredLinearLayout extends LinearLayout {

    public ColoredLinearLayout(Context context) {
        super(context);
        changeColorScheme(null);
    }

    public ColoredLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColorScheme(attrs);
    }

    public ColoredLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeColorScheme(attrs);
    }

    public ColoredLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeColorScheme(attrs);
    }

    /**
     * Change the background color of the view to match the current color scheme
     */
    private void changeColorScheme(AttributeSet attrs) {
        if (attrs != null) {
            // Styleable index 1 is read as the alpha flag and index 0 as the mode. The TypedArray
            // must be recycled, and the finally block does this even if a color lookup throws.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredView, 0, 0);
            try {
                boolean alpha = a.getBoolean(1, false);
                // The mode defaults to 3 when the attribute is absent, which falls into the final
                // else and gives the background color.
                int attr = a.getInt(0, 3);

                ColorScheme colorScheme = RingtoneApplication.getApplicationInstance().getColorScheme();
                if (alpha) {
                    setBackgroundColor(colorScheme.adjustAlpha(colorScheme.getBackgroundColor(), 0.65f));
                } else if (attr == 0) {
                    setBackgroundColor(colorScheme.getPrimaryColor());
                } else {
                    setBackgroundColor(colorScheme.getBackgroundColor());
                }
            } finally {
                a.recycle();
            }
        } else {
            setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
        }
    }
}
