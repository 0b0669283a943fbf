/*
 * Seek bar drawn as a centered two-way track: a faint accent strip spans the width, and a solid
 * accent segment grows left or right from the middle depending on whether progress is below or
 * above 50. The inherited progress drawable is made transparent so only this custom track shows,
 * and the superclass still draws the thumb on top.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomCenterSeekbar extends CustomSeekBar {


    /**
     * Track thickness in pixels, centered vertically in the view.
     */
    private final int seekbar_height = 6;
    private Rect rect = new Rect();
    private Paint paint = new Paint();

    public CustomCenterSeekbar(Context context) {
        super(context);
    }

    public CustomCenterSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomCenterSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    synchronized protected void onDraw(Canvas canvas) {
        // Faded track across the whole width
        rect.set(getThumbOffset() + 0, (getHeight() / 2) - (seekbar_height / 2),
                getWidth() - getThumbOffset(), (getHeight() / 2) + (seekbar_height / 2));
        paint.setColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
        // Alpha 70 out of 255 makes the background strip faint. Resetting it to 255 afterwards
        // keeps the progress fill opaque.
        paint.setAlpha(70);
        canvas.drawRect(rect, paint);
        paint.setAlpha(255);

        // Fill from the center towards the current progress
        if (getProgress() > 50) {
            // Width per progress step is getWidth()/100 in integer math, which assumes a 0 to 100
            // range. On a 450-pixel view at progress 70 the step is 4, so the fill runs from 225
            // to 225+4*20=305. At exactly 50, neither branch draws.
            rect.set(getWidth() / 2, (getHeight() / 2) - (seekbar_height / 2),
                    ((getWidth() / 2) + ((getWidth() / 100) * (getProgress() - 50))), (getHeight() / 2) + (seekbar_height / 2));
            paint.setColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
            canvas.drawRect(rect, paint);
        }

        if (getProgress() < 50) {
            rect.set(((getWidth() / 2) - ((getWidth() / 100) * (50 - getProgress()))), (getHeight() / 2) - (seekbar_height / 2),
                    getWidth() / 2, (getHeight() / 2) + (seekbar_height / 2));
            paint.setColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
            canvas.drawRect(rect, paint);

        }
        super.onDraw(canvas);
    }

    /**
     * This override runs from the superclass constructor, before rect and paint are initialized,
     * so it touches only the inherited drawables. It hides the progress drawable with a
     * transparent filter so the track drawn in onDraw replaces it.
     */
    @Override
    protected void changeTintColor() {
        getProgressDrawable().setColorFilter(ContextCompat.getColor(getContext(),
                android.R.color.transparent),
                PorterDuff.Mode.SRC_IN);
        getThumb().setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor(),
                PorterDuff.Mode.SRC_IN);
    }
}
