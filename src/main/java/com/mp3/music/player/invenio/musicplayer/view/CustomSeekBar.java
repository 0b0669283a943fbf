/*
 * Seek bar whose progress drawable and thumb are both color-filtered with the scheme's accent
 * color after the superclass constructor has applied its style. Subclasses can override
 * changeTintColor to change that coloring.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomSeekBar extends AppCompatSeekBar {

    public CustomSeekBar(Context context) {
        super(context);
        changeTintColor();
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTintColor();

    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeTintColor();
    }

    /**
     * Change the tint color after it has been set in the styles
     */
    protected void changeTintColor() {
        // Because this protected method is called from the constructors, an override in a subclass
        // runs before that subclass's own fields are initialized. SRC_IN keeps each drawable's
        // shape and replaces its visible color.
        getProgressDrawable().setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme()
                        .getAccentColor(), PorterDuff.Mode.SRC_IN);
        getThumb().setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor(),
                PorterDuff.Mode.SRC_IN); // change seek-pointer color
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
