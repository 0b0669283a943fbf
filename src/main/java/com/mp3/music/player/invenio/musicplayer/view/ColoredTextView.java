/*
 * Text view whose text color comes from the app color scheme, chosen by the mode value at index 0
 * of the ColoredView styleable. Views created without attributes use the primary text color.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredTextView extends AppCompatTextView {

    public ColoredTextView(Context context) {
        super(context);
        changeTextColor(null);
    }

    public ColoredTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTextColor(attrs);
    }

    public ColoredTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeTextColor(attrs);
    }

    private void changeTextColor(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredView, 0, 0);
            try {
                // The mode defaults to 0, so a view declared in XML without the attribute gets the
                // primary text color. Values 0, 1, 2 and 4 map to primary text, secondary text,
                // accent and app bar text. Any other value, such as 3, sets nothing and leaves the
                // color from XML or the theme.
                int attr = a.getInt(0, 0);
                if (attr == 0) {
                    setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
                } else if (attr == 1) {
                    setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getSecondaryTextColor());
                } else if (attr == 2) {
                    setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
                } else if (attr == 4) {
                    setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());
                }
            } finally {
                a.recycle();
            }
        } else {
            setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
        }
    }
}
