/*
 * Draws an audio waveform as one vertical line per pixel column, with a highlighted selection,
 * dashed selection borders, a playback line and mm:ss timecodes, and passes touches and flings to
 * a listener. setSoundData gets per-frame gains from a SoundFile and then calls
 * computeDoublesForAllZoomLevels, which sets the gain scaling and builds four zoom levels; onDraw
 * draws nothing until gains exist. Offset, selection bounds and playback position are pixel
 * columns at the current zoom level, so zoomIn and zoomOut rescale them. Time and pixel
 * conversions use the zoom factor with mSamplesPerFrame in the main view and mSPF otherwise. The
 * listener must be set before touches arrive, because onTouchEvent calls it with no null check.
 */
package com.mp3.music.player.invenio.ringtonemaker.Waveform.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.ringtonemaker.AudioEditorActivity;
import com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile.SoundFile;

public class WaveformView extends View {

    /**
     * Any value other than -1 replaces the frame count in getGain and
     * computeDoublesForAllZoomLevels; -1 means use the length of mFrameGains.
     */
    private int newNumFrames = -1;
    public int numFrames;
    private int[] mFrameGains;
    /**
     * Picks mSamplesPerFrame (main view) or mSPF in every time/pixel conversion, and decides
     * whether getOffset reports mOffset.
     */
    private boolean isMainView = false;
    int defaultScale = 1;
    protected AudioEditorActivity.ViewListener mListener;
    protected float mDensity;
    /**
     * Set by computeDoublesForAllZoomLevels; getHeight maps a scaled gain to 0..1 as (gain *
     * scaleFactor - minGain) / range.
     */
    protected float minGain, range;
    protected Paint mGridPaint;
    protected Paint mSelectedLinePaint;
    protected Paint mUnselectedLinePaint;
    protected Paint mUnselectedBkgndLinePaint;
    protected Paint mBorderLinePaint;
    protected Paint mPlaybackLinePaint;
    protected Paint mTimecodePaint;
    protected int mZoomLevel;
    protected int mNumZoomLevels;
    protected int mSampleRate;
    protected int mSamplesPerFrame;
    private int mSPF;
    /**
     * Pixel column at the current zoom level that is shown at the view's left edge.
     */
    protected int mOffset;
    protected int mSelectionStart;
    protected int mSelectionEnd;
    /**
     * A pixel column at the current zoom level; -1 matches no drawn column, so no playback line
     * appears.
     */
    protected int mPlaybackPos;
    /**
     * Both arrays are indexed by zoom level: the pixels per frame and the total waveform width in
     * pixels.
     */
    protected float mZoomFactorByZoomLevel[];
    protected int mLenByZoomLevel[];
    protected boolean mInitialized;
    protected Context mContext;
    protected GestureDetector mGestureDetector;
    /**
     * Multiplier that brings the largest smoothed gain down to 255; it stays 1 when no gain
     * exceeds 255.
     */
    protected float scaleFactor;

    /**
     * Paint colors come from resources. Borders are dashed 3 on, 2 off. Timecode text stays at 12
     * until recomputeHeights scales it by density.
     */
    public WaveformView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setFocusable(false);
        mGridPaint = new Paint();
        mGridPaint.setAntiAlias(false);
        mGridPaint.setColor(getResources().getColor(R.color.primaryIndigo));
        mSelectedLinePaint = new Paint();
        mSelectedLinePaint.setAntiAlias(false);
        mSelectedLinePaint.setColor(getResources().getColor(R.color.waveform_selected));
        mUnselectedLinePaint = new Paint();
        mUnselectedLinePaint.setAntiAlias(false);
        mUnselectedLinePaint.setColor(getResources().getColor(R.color.waveform_unselected));
        mUnselectedBkgndLinePaint = new Paint();
        mUnselectedBkgndLinePaint.setAntiAlias(false);
        mUnselectedBkgndLinePaint.setColor(getResources().getColor(R.color.waveform_unselected_bkgnd_overlay));
        mBorderLinePaint = new Paint();
        mBorderLinePaint.setAntiAlias(true);
        mBorderLinePaint.setStrokeWidth(1.5f);
        mBorderLinePaint.setPathEffect(new DashPathEffect(new float[]{3.0f, 2.0f}, 0.0f));
        mBorderLinePaint.setColor(getResources().getColor(R.color.selection_border));
        mPlaybackLinePaint = new Paint();
        mPlaybackLinePaint.setAntiAlias(false);
        mPlaybackLinePaint.setStrokeWidth(1.5f);
        mPlaybackLinePaint.setColor(getResources().getColor(R.color.colorAccent));
        mTimecodePaint = new Paint();
        mTimecodePaint.setTextSize(12);
        mTimecodePaint.setAntiAlias(true);
        mTimecodePaint.setColor(getResources().getColor(R.color.timecode));
        mGestureDetector = new GestureDetector(
                context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                        // Returning true makes onTouchEvent stop there, so a fling's final event
                        // doesn't reach waveformTouchEnd.
                        mListener.waveformFling(vx);
                        return true;
                    }
                }
        );
        mLenByZoomLevel = null;
        mOffset = 0;
        mPlaybackPos = -1;
        mSelectionStart = 0;
        mSelectionEnd = 0;
        mDensity = 1.0f;
        mInitialized = false;
    }

    public void setIsMainView(boolean value) {
        isMainView = value;
    }

    /**
     * Selected and unselected lines get the same color, so the selection shows only through the
     * background overlay drawn outside it.
     */
    public void setPreviewPaintColor() {
        mSelectedLinePaint.setColor(getResources().getColor(R.color.waveform_selected_preview));
        mUnselectedLinePaint.setColor(getResources().getColor(R.color.waveform_selected_preview));
        mUnselectedBkgndLinePaint.setColor(getResources().getColor(R.color.waveform_unselected));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mListener.waveformTouchStart(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                mListener.waveformTouchMove(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
                mListener.waveformTouchEnd();
                return true;
            // Other actions, such as cancel, are consumed without telling the listener.
            default:
                return true;
        }
    }

    /**
     * Frames are fitted to the screen width in pixels, not to this view's width. The later
     * recomputation resets the zoom level, so callers must restore positions afterwards.
     */
    public void setSoundData(SoundFile soundData, int newNumFrames, int numFramesCurrentPage) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int mWidth = metrics.widthPixels;
        mFrameGains = soundData.calculateFrames(newNumFrames, numFramesCurrentPage, mWidth);
        mSampleRate = soundData.getSampleRate();
        mSamplesPerFrame = soundData.getSamplesPerFrame();
        mSPF = soundData.getSamplesPerFrameForPreview();
        computeDoublesForAllZoomLevels();
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public int getZoomLevel() {
        return mZoomLevel;
    }

    /**
     * Unlike zoomIn and zoomOut, this neither rescales selection and offset nor redraws.
     */
    public void setZoomLevel(int mZoomLevel) {
        this.mZoomLevel = mZoomLevel;
    }

    public boolean canZoomIn() {
        return (mZoomLevel < mNumZoomLevels - 1);
    }

    /**
     * Rescales by the ratio of level widths. Example: widths 1000→2000 give ratio 2, start 100
     * becomes 200; with view width 1080 and offset 300, the offset is (300 + 540) * 2 - 540 =
     * 1140. That keeps the column that sat half a screen to the right of the old offset at the
     * same place. The offset is then kept at least 0 and at least the selection start.
     */
    public void zoomIn() {
        if (canZoomIn()) {
            mZoomLevel++;
            float ratio;
            ratio = (float) mLenByZoomLevel[mZoomLevel] / mLenByZoomLevel[mZoomLevel - 1];
            mSelectionStart = (int) (mSelectionStart * ratio);
            mSelectionEnd = (int) (mSelectionEnd * ratio);
            mOffset = (int) ((mOffset + (int) (getMeasuredWidth() / ratio)) * ratio) -
                    (int) (getMeasuredWidth() / ratio);
            if (mOffset < 0) {
                mOffset = 0;
            }
            if ((mOffset) < mSelectionStart) {
                mOffset = mSelectionStart;
            }
            invalidate();
        }
    }

    public boolean canZoomOut() {
        return mZoomLevel > 0;
    }

    /**
     * Inverse of zoomIn. Example: ratio 2, width 1080, offset 1140 gives (1140 + 540) / 2 - 540 =
     * 300, undoing the zoomIn example.
     */
    public void zoomOut() {
        if (canZoomOut()) {
            mZoomLevel--;
            float ratio = (float) mLenByZoomLevel[mZoomLevel + 1] / mLenByZoomLevel[mZoomLevel];
            mSelectionStart = (int) (mSelectionStart / ratio);
            mSelectionEnd = (int) (mSelectionEnd / ratio);
            mOffset = (int) (((int) (mOffset + getMeasuredWidth() / ratio)) / ratio) -
                    (int) (getMeasuredWidth() / ratio);
            if (mOffset < 0) mOffset = 0;
            invalidate();
        }
    }

    /**
     * Total waveform width in pixels at the current zoom level, so the largest valid column is one
     * less than this.
     */
    public int maxPos() {
        return mLenByZoomLevel[mZoomLevel];
    }

    /**
     * Rounds to the nearest frame. Example: 2 s at 44100 Hz with 1152 samples per frame is 76.56
     * frames, +0.5 gives 77.
     */
    public int secondsToFrames(double seconds) {
        return (int) (1.0 * seconds * mSampleRate / mSamplesPerFrame + 0.5);
    }

    /**
     * Frames times pixels per frame, rounded to the nearest pixel.
     */
    public int secondsToPixels(double seconds) {
        double z;
        if (isMainView) {
            z = mZoomFactorByZoomLevel[mZoomLevel];
            return (int) (z * seconds * mSampleRate / mSamplesPerFrame + 0.5);
        } else {
            z = mZoomFactorByZoomLevel[mZoomLevel];
            return (int) (z * seconds * mSampleRate / mSPF + 0.5);
        }
    }

    /**
     * Exact inverse of secondsToPixels with no rounding; onDraw uses pixelsToSeconds(1) as the
     * time width of one column.
     */
    public double pixelsToSeconds(int pixels) {
        double z;
        if (isMainView) {
            z = mZoomFactorByZoomLevel[mZoomLevel];
            return (pixels * (double) mSamplesPerFrame / (mSampleRate * z));
        } else {
            z = mZoomFactorByZoomLevel[mZoomLevel];
            return (pixels * (double) mSPF / (mSampleRate * z));
        }
    }

    /**
     * In the main view this returns 0 while the zoom tables have not been built yet.
     */
    public int millisecsToPixels(int msecs) {
        int pixels;
        if (isMainView) {
            if (mZoomFactorByZoomLevel == null) {
                return 0;
            }
            double z = mZoomFactorByZoomLevel[mZoomLevel];
            pixels = (int) (((msecs * 1.0 * mSampleRate * z) /
                    (1000.0 * mSamplesPerFrame)) + 0.5);
        } else {
            double z = mZoomFactorByZoomLevel[mZoomLevel];
            pixels = (int) (((msecs * 1.0 * mSampleRate * z) /
                    (1000.0 * mSPF)) + 0.5);
        }
        return pixels;
    }

    /**
     * Rounds to the nearest millisecond.
     */
    public int pixelsToMillisecs(int pixels) {
        int mSecs;
        double z, div;
        if (isMainView) {
            z = mZoomFactorByZoomLevel[mZoomLevel];
            div = (pixels * (1000.0 * mSamplesPerFrame) / (mSampleRate * z));
            mSecs = (int) (div + 0.5);
        } else {
            z = mZoomFactorByZoomLevel[mZoomLevel];
            div = (pixels * (1000.0 * mSPF) / (mSampleRate * z));
            mSecs = (int) (div + 0.5);
        }
        return mSecs;
    }

    /**
     * All three values are pixel columns at the current zoom level; nothing is redrawn until the
     * next invalidate.
     */
    public void setParameters(int start, int end, int offset) {
        mSelectionStart = start;
        mSelectionEnd = end;
        mOffset = offset;
    }

    public int getStart() {
        return mSelectionStart;
    }

    public int getEnd() {
        return mSelectionEnd;
    }

    /**
     * A view that is not the main view reports 0 whatever mOffset holds.
     */
    public int getOffset() {
        if (isMainView) {
            return mOffset;
        } else {
            return 0;
        }
    }

    public void setStart(int i) {

    }

    public void setPlayback(int pos) {
        mPlaybackPos = pos;
    }

    public void setListener(AudioEditorActivity.ViewListener listener) {
        mListener = listener;
    }

    /**
     * Density also scales the waveform's vertical margins in drawWaveform and the timecode
     * baseline in onDraw.
     */
    public void recomputeHeights(float density) {
        mDensity = density;
        mTimecodePaint.setTextSize((int) (12 * density));
        invalidate();
    }

    protected void drawWaveformLine(Canvas canvas,
                                    int x, int y0, int y1,
                                    Paint paint) {
        canvas.drawLine(x, y0, x, y1, paint);
    }

    /**
     * Draws the visible columns from mOffset, fills the rest of the view with the overlay, then
     * draws the selection borders and the timecodes, and finally notifies the listener.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFrameGains == null)
            return;

        int measuredWidth = getMeasuredWidth();
        int measuredHeight = getMeasuredHeight();
        int start = mOffset;
        int width = mLenByZoomLevel[mZoomLevel] - start;
        int ctr = measuredHeight / 2;

        // Only the part of the waveform that fits in the view is drawn; columns past the
        // waveform's end are filled below.
        if (width > measuredWidth)
            width = measuredWidth;

        double onePixelInSecs = pixelsToSeconds(1);
        double now = start * onePixelInSecs;
        double timecodeIntervalSecs = 1.0;
        int timecodeInterval = (int) (now / timecodeIntervalSecs);

        // Pick a timecode spacing of at least 70 pixels
        if (1 / onePixelInSecs < 70) {
            timecodeIntervalSecs = 10.0;
        }

        if (timecodeIntervalSecs / onePixelInSecs < 70) {
            timecodeIntervalSecs = 20.0;
        }

        if (timecodeIntervalSecs / onePixelInSecs < 70) {
            timecodeIntervalSecs = 40.0;
        }

        if (timecodeIntervalSecs / onePixelInSecs < 70) {
            timecodeIntervalSecs = 60.0;
        }

        // The interval holding the left edge counts as already labelled, so the first label
        // appears where the next interval begins.
        int lastTimecodeIndex = (int) (now / timecodeIntervalSecs);

        // Draw waveform
        for (int i = 0; i < width; i++) {
            now += onePixelInSecs;
            int j = (int) now;
            if (j != timecodeInterval) {
                timecodeInterval = j;
            }

            Paint paint = selectWaveformPaint(i, start, now);
            drawWaveform(canvas, i, start, measuredHeight, ctr, paint);
        }

        // Fill the area past the end of the waveform
        for (int i = width; i < measuredWidth; i++) {
            drawWaveformLine(canvas, i, 0, measuredHeight, mUnselectedBkgndLinePaint);
        }

        // The start border runs from y=30 down and the end border from the top to 30 above the
        // bottom. The +0.5 puts each line through the middle of its column.
        canvas.drawLine(mSelectionStart - mOffset + 0.5f, 30,
                mSelectionStart - mOffset + 0.5f, measuredHeight,
                mBorderLinePaint);

        canvas.drawLine(mSelectionEnd - mOffset + 0.5f, 0,
                mSelectionEnd - mOffset + 0.5f, measuredHeight - 30,
                mBorderLinePaint);

        // Draw timecode
        double timecodeSecs = (start) * onePixelInSecs;
        // Columns before 5 get no label. A label is drawn where the column's time enters a new
        // interval, centred on column i+1 by subtracting half the text width, with its baseline at
        // 12 * density.
        for (int i = 5; i < width; i++) {
            timecodeSecs = timecodeSecs + (onePixelInSecs);
            int seconds = (int) (timecodeSecs);
            String timeCodeString;
            int timeCodeInterval = (int) (timecodeSecs / timecodeIntervalSecs);
            if (timeCodeInterval != lastTimecodeIndex) {
                int minutes = seconds / 60;
                seconds = seconds % 60;
                String secondsText = "" + seconds;
                if (seconds < 10) {
                    secondsText = "0" + secondsText;
                }
                // mm:ss
                timeCodeString = minutes + ":" + secondsText;
                double offset = mTimecodePaint.measureText(timeCodeString) * 0.5;
                canvas.drawText(timeCodeString,
                        (i + 1) - (float) (offset),
                        (int) (12 * mDensity),
                        mTimecodePaint);
                lastTimecodeIndex = timeCodeInterval;
            }
        }

        if (mListener != null) {
            mListener.waveformDraw();
        }
    }

    /**
     * Columns outside the selection first get a full-height overlay line. The wave line then grows
     * with the scaled height. Example: height 200, density 1, scaled height 1 gives value 100 and
     * start1 88, so the line runs from 100-88+25=37 to 100+12+88-15=185.
     */
    protected void drawWaveform(Canvas canvas, int x, int start, int measuredHeight, int center, Paint paint) {
        if ((x + start < mSelectionStart) || (x + start >= mSelectionEnd)) {
            drawWaveformLine(canvas, x, 0, measuredHeight,
                    mUnselectedBkgndLinePaint);
        }

        float value = getScaledHeight(mZoomFactorByZoomLevel[mZoomLevel], x + start)
                * getMeasuredHeight() / 2.0f;

        int start1 = (int) (value - (mDensity * 12));

        drawWaveformLine(canvas, x, center - start1 + 25,
                (int) ((center + (mDensity * 12)) + start1 - 15),
                paint);

        if (x + start == mPlaybackPos) {
            canvas.drawLine(x, 0, x, measuredHeight, mPlaybackLinePaint);
        }

    }

    /**
     * The selection is half-open: the start column is selected and the end column is not. The now
     * argument is not used.
     */
    protected Paint selectWaveformPaint(int step, int start, double now) {
        if (step + start >= mSelectionStart &&
                step + start < mSelectionEnd) {
            return mSelectedLinePaint;
        } else {
            return mUnselectedLinePaint;
        }
    }

    /**
     * Smooths each gain with its neighbours, and indexes past the end clamp to the last frame.
     * Example with heights {3,6,9}: i=0 gives 4.5, i=1 gives 6, and i=2 or any larger i gives 7.5.
     * A negative index gives 0, and a single frame returns its raw value.
     */
    protected float getGain(int i, int numFrames, int[] heights) {
        if (newNumFrames != -1) {
            numFrames = newNumFrames;
        }

        int count = (numFrames - 1);
        int index = Math.min(i, count);
        if (index < 0)
            return 0;
        if (numFrames < 2) {
            return heights[index];
        }
        if (index == 0) {
            return heights[0] / 2.0f + heights[1] / 2.0f;
        }
        if (index == count) {
            return heights[numFrames - 2] / 2.0f + heights[count] / 2.0f;
        }
        return heights[(index - 1)] / 3.0f + heights[index] / 3.0f + heights[index + 1] / 3.0f;
    }

    /**
     * Reads gains from mFrameGains and clamps the result to 0..1. Example: gain 100, scaleFactor
     * 1, minGain 20, range 160 gives 0.5.
     */
    protected float getHeight(int i, int numFrames, int[] heights, float scaleFactor, float minGain, float range) {
        float value = (getGain(i, numFrames, mFrameGains) *
                scaleFactor - minGain) / range;
        if (value < 0.0) value = 0.0f;
        if (value > 1.0) value = 1.0f;
        return value;
    }

    /**
     * The gain maximum starts at 1, so scaleFactor only shrinks gains. Example: a peak of 510
     * gives 0.5.
     */
    public void computeDoublesForAllZoomLevels() {
        if (newNumFrames != -1)
            numFrames = newNumFrames;
        else
            numFrames = mFrameGains.length;
        float maxGain = 1.0f;

        for (int i = 0; i < numFrames; i++) {
            float gain = getGain(i, numFrames, mFrameGains);
            if (gain > maxGain) {
                maxGain = gain;
            }
        }

        scaleFactor = 1.0f;

        if (maxGain > 255.0) {
            scaleFactor = 255 / maxGain;
        }

        // Build histogram of 256 bins and figure out the new scaled max
        maxGain = 0;
        // Each frame's scaled smoothed gain is clamped to 0..255 and counted in one of 256 bins.
        int[] gainhist = new int[256];

        for (int i = 0; i < numFrames; i++) {
            int smoothedGain = (int) (getGain(i, numFrames, mFrameGains) * scaleFactor);
            if (smoothedGain < 0)
                smoothedGain = 0;

            if (smoothedGain > 255)
                smoothedGain = 255;

            if (smoothedGain > maxGain)
                maxGain = smoothedGain;

            gainhist[smoothedGain]++;
        }

        // Re-calibrate the min to be 5%
        minGain = 0;
        int sum = 0;
        // minGain becomes the first bin value below which at least numFrames/20 frames lie.
        // Example: with 1000 frames, bins are added until they hold at least 50 frames.
        while (minGain < 255 && sum < numFrames / 20) {
            sum += gainhist[(int) minGain];
            minGain++;
        }

        sum = 0;
        // The top bins holding about numFrames/100 frames are dropped from maxGain, but maxGain
        // never goes below 2.
        for (; maxGain > 2 && sum < numFrames / 100; maxGain--) {
            sum += gainhist[(int) maxGain];
        }

        range = maxGain - minGain;
        mNumZoomLevels = 4;
        mLenByZoomLevel = new int[4];
        mZoomFactorByZoomLevel = new float[4];

        // Fit level 0 to the screen width when there are more frames than pixels
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int mWidth = metrics.widthPixels;
        float factor = mWidth / (float) numFrames;

        if (factor < 1.0f) {
            mLenByZoomLevel[0] = Math.round(numFrames * factor);
            mZoomFactorByZoomLevel[0] = factor;
            mLenByZoomLevel[1] = numFrames;
            mZoomFactorByZoomLevel[1] = 1.0f;
            mLenByZoomLevel[2] = numFrames * 2;
            mZoomFactorByZoomLevel[2] = 2.0f;
            mLenByZoomLevel[3] = numFrames * 3;
            mZoomFactorByZoomLevel[3] = 3.0f;
            mZoomLevel = 0;
        } else {
            mLenByZoomLevel[0] = numFrames;
            mZoomFactorByZoomLevel[0] = 1.0f;
            mLenByZoomLevel[1] = numFrames * 2;
            mZoomFactorByZoomLevel[1] = 2.0f;
            mLenByZoomLevel[2] = numFrames * 3;
            mZoomFactorByZoomLevel[2] = 3.0f;
            mLenByZoomLevel[3] = numFrames * 4;
            mZoomFactorByZoomLevel[3] = 4.0f;
            mZoomLevel = 0;
            for (int i = 0; i < 4 && mLenByZoomLevel[i] - getMeasuredWidth() < 0; i++) {
                mZoomLevel = i;
            }
        }

        mInitialized = true;
    }

    /**
     * Every frame covers strideLen columns. The block's first column averages the frame with the
     * one before it, the next column shows the frame, and any further columns get 0. Example,
     * stride 2: column 4 averages frames 1 and 2, and column 5 shows frame 2. Columns 0 and 1 both
     * use frame 0, with column 0 at half height.
     */
    protected float getZoomedInHeight(float zoomFactor, int i) {
        int strideLen = (int) zoomFactor;
        if (i == 0)
            return getHeight(0, mFrameGains.length, mFrameGains, scaleFactor, minGain, range) * 0.5f;
        if (i == 1)
            return getHeight(0, mFrameGains.length, mFrameGains, scaleFactor, minGain, range);
        if (i % strideLen == 0)
            return (getHeight(i / strideLen - 1, mFrameGains.length, mFrameGains, scaleFactor, minGain, range) +
                    getHeight(i / strideLen, mFrameGains.length, mFrameGains, scaleFactor, minGain, range)) * 0.5f;
        if ((i - 1) % strideLen == 0)
            return getHeight((i - 1) / strideLen, mFrameGains.length, mFrameGains, scaleFactor, minGain, range);
        return 0;
    }

    /**
     * Column i maps back to frame i / zoomFactor and averages that frame with the next one.
     * Example: factor 0.5, column 10 averages frames 20 and 21.
     */
    protected float getZoomedOutHeight(float zoomFactor, int i) {
        int x1 = (int) (i / zoomFactor);
        return (getHeight(x1, mFrameGains.length, mFrameGains, scaleFactor, minGain, range) +
                getHeight(x1 + 1, mFrameGains.length, mFrameGains, scaleFactor, minGain, range)) * 0.5f;
    }

    protected float getNormalHeight(int i) {
        return getHeight(i, mFrameGains.length, mFrameGains, scaleFactor, minGain, range);
    }

    /**
     * The parameter is the zoom factor of the current level and hides the field of the same name.
     * It selects a direct, zoomed-out or zoomed-in lookup by comparing it with 1.
     */
    protected float getScaledHeight(float scaleFactor, int i) {
        if (scaleFactor == 1.0) {
            return getNormalHeight(i);
        } else if (scaleFactor < 1.0) {
            return getZoomedOutHeight(scaleFactor, i);
        } else {
            return getZoomedInHeight(scaleFactor, i);
        }
    }
}
