/*
 * Draws a circular progress ring, with a cancel icon in its middle when there is room, for a
 * progress value set through invalidate(int). Each onDraw sizes everything from the canvas width
 * and the display density. It draws a full ring in the tint color, then an accent-colored arc over
 * it whose sweep is proportional to progress. The icon drawable and its bounds are loaded on the
 * first draw that is wide enough and kept in fields for later draws.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.BitmapCache;

public class CircularProgressInteractive extends View {

    public CircularProgressInteractive(Context context){
        super(context);
    }


    public CircularProgressInteractive(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressInteractive(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Read as a percentage by the sweep formula: 100 gives a full 360-degree arc.
     */
    private int progress;
    private Paint paint = new Paint();
    private Drawable cancelDrawable=null;

    /**
     * Built once from the first canvas that passes the width check and reused afterwards, so the
     * icon keeps that first size.
     */
    private Rect bounds = null;

    @Override
    public void onDraw(Canvas canvas) {

        float displayDensity = getContext().getResources().getDisplayMetrics().density;

        // The ring stroke is 2.5 dp in pixels, and half the width serves as both center
        // coordinates, so the ring is drawn as if the view were square. Example: density 2 and
        // width 100 px give stroke 5, center (50,50) and radius 40.
        final int RADIUS_WIDTH = (int) (2.5 * displayDensity);
        int x = canvas.getWidth()/2;
        int radius = x-2*RADIUS_WIDTH;
        paint.setAntiAlias(true);

        // The icon is drawn only when the canvas is wider than 49 dp, inset 6 dp from each edge.
        if (canvas.getWidth()/displayDensity>49f) {
            int space = (int) (6 * displayDensity);
            if (cancelDrawable == null) {
                cancelDrawable = RingtoneApplication.getApplicationInstance().getResources().getDrawable(R.drawable.kcesolli_acbc_);
            }
            if (bounds == null ){
                bounds = new Rect(space,space, canvas.getWidth()-space, canvas.getHeight()-space);
            }
            // Above KITKAT_WATCH the drawable is cast to VectorDrawable and drawn directly. Older
            // versions draw a bitmap cached under the key "z", taking it from the drawable only
            // when that is a BitmapDrawable.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                VectorDrawable d = (VectorDrawable) cancelDrawable;
                d.setBounds(bounds);
                d.draw(canvas);
            } else {
                Bitmap srcBitmap = BitmapCache.getInstance().getBitmapFromCache("z");
                if (srcBitmap == null && cancelDrawable instanceof BitmapDrawable){
                    srcBitmap = ((BitmapDrawable) cancelDrawable).getBitmap();
                    BitmapCache.getInstance().putBitmapToCache("z", srcBitmap);
                }
                if (srcBitmap != null) {
                    canvas.drawBitmap(srcBitmap, null, bounds, null);
                }
            }

        }

        paint.setColor(getContext().getResources().getColor(R.color.color_tint));
        paint.setStrokeWidth(RADIUS_WIDTH);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x, x, radius, paint);

        paint.setColor(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
        paint.setStrokeWidth(RADIUS_WIDTH);
        paint.setStyle(Paint.Style.FILL);
        RectF oval=new RectF();

        paint.setStyle(Paint.Style.STROKE);
        oval.set(RADIUS_WIDTH*2, RADIUS_WIDTH*2,  canvas.getWidth()-RADIUS_WIDTH*2, canvas.getWidth()-RADIUS_WIDTH*2);
        // The arc starts at 270 degrees (the top) and sweeps clockwise. Integer math truncates, so
        // progress 33 gives 33*360/100 = 118 degrees.
        canvas.drawArc(oval, 270, progress *360 /100, false, paint);
    }

    /**
     * Stores the value and requests a redraw, so the new progress appears on the next onDraw.
     */
    public void invalidate(int progress) {
        this.progress = progress;
        invalidate();

    }
}
