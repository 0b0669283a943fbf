/*
 * Checked text view that tints each of its compound drawables (start, top, end and bottom) with
 * the scheme's accent color once at construction.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomCheckedTextView extends AppCompatCheckedTextView {

    public CustomCheckedTextView(Context context) {
        super(context);
        changeButtonTintColor();
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeButtonTintColor();
    }

    public CustomCheckedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeButtonTintColor();
    }

    private void changeButtonTintColor() {
        // getCompoundDrawablesRelative returns four slots, with null for empty ones, hence the
        // null check. The check mark drawable is not among these slots and is not recolored here.
        for (Drawable drawable : getCompoundDrawablesRelative()) {
            if (drawable != null) {
                drawable.setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor(),
                        PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
