/*
 * Turns a horizontal seek bar upright. Measuring and sizing swap width and height for the base
 * class, and drawing rotates the canvas a quarter turn so its track runs bottom to top. Touches
 * are handled here rather than by the base class: the y coordinate becomes a progress value, which
 * is set quietly and then reported to the listener with fromUser true. The listener is kept in a
 * field so moveTo can detach and reattach it around setProgress.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;

/**
 * An equalizer band bar: a CustomSeekBar drawn upright, whose bottom is the minimum. A vertical
 * drag sets the progress and is reported as coming from the user. setDividerSegment marks the
 * track with a divider every given number of progress steps.
 */
public class VerticalSeekBar extends CustomSeekBar {
    private OnSeekBarChangeListener listener;
    private int dividerSegment;
    private final Paint dividerPaint = new Paint();

    public VerticalSeekBar(Context context) {
        super(context);
        dividerPaint.setColor(0x66888888);
        dividerPaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    public void setDividerSegment(int dividerSegment) {
        this.dividerSegment = dividerSegment;
        invalidate();
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class sees the rotated sizes, with height as its width.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // After the rotation and the shift by the height, the base drawing's x axis runs from the
        // bottom up.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        if (dividerSegment > 0 && getMax() > 0) {
            float length = getHeight() - getPaddingLeft() - getPaddingRight();
            // With max 30 and segment 10, lines are drawn at steps 10 and 20, a third and two
            // thirds along the track. No line is drawn at the ends. Each line spans the middle
            // third of the bar's width.
            for (int step = dividerSegment; step < getMax(); step += dividerSegment) {
                float x = getPaddingLeft() + length * step / getMax();
                canvas.drawLine(x, getWidth() / 3f, x, getWidth() * 2 / 3f, dividerPaint);
            }
        }
        super.onDraw(canvas);
    }

    /** The progress that a touch at height y stands for. */
    int progressAt(float y) {
        // For example, with height 200, padding 10 at top and bottom, and max 30: y = 100 gives
        // fromBottom 90 out of 180, so the result is 15. Touches past either end are clamped to 0
        // or max, and a track with no length yields 0.
        float length = getHeight() - getPaddingTop() - getPaddingBottom();
        float fromBottom = getHeight() - getPaddingBottom() - y;
        float fraction = length <= 0 ? 0 : Math.max(0, Math.min(1, fromBottom / length));
        return Math.round(fraction * getMax());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null)
                    listener.onStartTrackingTouch(this);
                // fall through: the touch point is a position too
            case MotionEvent.ACTION_MOVE:
                moveTo(event.getY());
                break;
            case MotionEvent.ACTION_UP:
                moveTo(event.getY());
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
            case MotionEvent.ACTION_CANCEL:
                if (listener != null)
                    listener.onStopTrackingTouch(this);
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming here.
        return true;
    }

    private void moveTo(float y) {
        int progress = progressAt(y);
        if (progress != getProgress()) {
            // Detaching the listener stops setProgress from reporting a non-user change, so the
            // listener sees this change exactly once, as the user's.
            super.setOnSeekBarChangeListener(null);
            setProgress(progress);
            super.setOnSeekBarChangeListener(listener);
            if (listener != null)
                listener.onProgressChanged(this, progress, true);
        }
        // Re-runs the swapped size pass even when the progress is unchanged.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
