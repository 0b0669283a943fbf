/*
 * Plain view used as a tinted shape: its background drawable gets a tint chosen from the app color
 * scheme by the ColoredView styleable's mode at index 0, or the primary text color when no
 * attributes are given. Callers can retint it later with setTintColor, or swap the drawable and
 * tint together with setBackgroundResource.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredView extends View {

    public ColoredView(Context context) {
        super(context);
        changeTintColor(null);
    }

    public ColoredView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTintColor(attrs);
    }

    public ColoredView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeTintColor(attrs);
    }

    /**
     * @param attrs The styleable attributes
     */
    private void changeTintColor(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ColoredView, 0, 0);
            try {
                // The mode defaults to 0, which gives the primary text color. Mode 4 gives the app
                // bar text color, 2 the accent, and 5 a platform primary text color picked by
                // background darkness. Every other value, including 1 and 3, falls through to the
                // secondary text color.
                int attr = a.getInt(0, 0);
                if (attr == 0) {
                    setTintColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
                } else if (attr == 4) {
                    setTintColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());
                } else if (attr == 5) {
                    // On a dark scheme background, mode 5 uses the platform color meant for dark
                    // themes, so the tint follows background darkness rather than the scheme's own
                    // text colors.
                    if (RingtoneApplication.getApplicationInstance().getColorScheme().isDarkBackground()) {
                        setTintColor(getResources().getColor(android.R.color.primary_text_dark));
                    } else {
                        setTintColor(getResources().getColor(android.R.color.primary_text_light));
                    }
                } else if (attr == 2) {
                    setTintColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
                } else {
                    setTintColor(RingtoneApplication.getApplicationInstance().getColorScheme().getSecondaryTextColor());
                }
            } finally {
                a.recycle();
            }
        } else {
            setTintColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
        }
    }


    /**
     * Set the tint color of the view
     *
     * @param tintColor the tint color of the view
     */
    public void setTintColor(int tintColor) {
        // The tint is wrapped in a single-color ColorStateList, so it is the same in every state,
        // such as pressed or disabled.
        ViewCompat.setBackgroundTintList(this, ColorStateList.valueOf(tintColor));
    }

    /**
     * Set the background resource and tint
     *
     * @param resource  The background resource
     * @param tintColor The new tint color
     */
    public void setBackgroundResource(int resource, int tintColor) {
        // Replaces the drawable through the inherited single-argument method and then applies the
        // tint, so both change in one call.
        super.setBackgroundResource(resource);
        setTintColor(tintColor);
    }
}
