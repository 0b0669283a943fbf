/*
 * Check box whose box tint and label color follow the app-wide color scheme: accent for the box
 * and primary text color for the label. The constructors apply these colors once, and enabled()
 * switches between the scheme colors and a fixed tint resource so a disabled box looks muted.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredCheckBox extends AppCompatCheckBox {
    public ColoredCheckBox(Context context) {
        super(context);
        changeBackground();
    }

    public ColoredCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeBackground();
    }

    public ColoredCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeBackground();
    }

    private void changeBackground() {
        CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(RingtoneApplication.getApplicationInstance()
                .getColorScheme().getAccentColor()));
        setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
    }

    /**
     * @param enabled true if enabled
     */
    public void enabled(boolean enabled) {
        // Clickability is toggled together with the enabled state. The disabled branch uses
        // R.color.color_tint for both box and text, and re-enabling restores the same colors the
        // constructor set.
        setEnabled(enabled);
        setClickable(enabled);
        if (enabled) {
            CompoundButtonCompat.setButtonTintList(this,
                    ColorStateList.valueOf(RingtoneApplication.getApplicationInstance().getColorScheme()
                            .getAccentColor()));
            setTextColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryTextColor());
        } else {
            CompoundButtonCompat.setButtonTintList(this, ColorStateList.valueOf(getResources().getColor(R.color.color_tint)));
            setTextColor(getResources().getColor(R.color.color_tint));
        }
    }
}
