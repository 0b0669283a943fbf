/*
 * Runs as a worker thread that turns queued image requests into bitmaps for list rows,
 * content-screen headers and a Handler-driven notification. Callers build an ImageLoadData through
 * a loader instance and pass it to loadImage. run blocks on the queue, picks a source by loadType,
 * and falls back to a per-resource default image. It then either posts the drawable to the UI
 * thread with a fade-in or hands the bitmap to a Handler. Subclasses can override getImageForType
 * and saveBitmapToInternalStorage; track art is shared through the BitmapCache singleton, while
 * default images stay in this loader's own SparseArray.
 */
package com.mp3.music.player.invenio.imageloader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Size;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractHasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class AbstractImageLoader extends Thread {

    public static final String ALBUMART_URI = "content://media/external/audio/albumart";

    /**
     * Unbounded FIFO filled by loadImage from any thread and drained only by run, so requests are
     * handled one at a time in arrival order.
     */
    private LinkedBlockingQueue<ImageLoadData> requestBlockingQueue;
    /**
     * Default images keyed by drawable resource id, so on API 20 and above a resource is reused
     * instead of being decoded again.
     */
    protected SparseArray<Bitmap> cachedBitmaps;
    /**
     * Only the notification and audio-list track codes have their own branch in run; every other
     * code goes through getImageForType.
     */
    public static final int LOAD_TYPE_CUSTOM_IMAGE = 1;
    public static final int LOAD_TYPE_HANDLER_SERVICE_NOTIFICATION = 2;
    public static final int LOAD_TYPE_HANDLER_AND_FAST_BLUR = 3;
    public static final int LOAD_TYPE_HANDLER_BIG_PLAYER = 4;
    public static final int LOAD_TYPE_MP3_TAGGER = 5;
    public static final int NO_DEF_IMAGE = -2;

    public static final int LOAD_TYPE_AUDIOLIST_TRACK = 10;
    public static final int LOAD_TYPE_AUDIOLIST_PLAYLIST = 11;
    public static final int LOAD_TYPE_AUDIOLIST_ALBUM = 12;
    public static final int LOAD_TYPE_AUDIOLIST_ARTIST = 13;
    public static final int LOAD_TYPE_AUDIOLIST_FOLDER = 14;

    public static final int LOAD_TYPE_CONTENTACTIVITY_FOLDER = 20;
    public static final int LOAD_TYPE_CONTENTACTIVITY_ARTIST = 21;
    public static final int LOAD_TYPE_CONTENTACTIVITY_ALBUM = 22;
    public static final int LOAD_TYPE_CONTENTACTIVITY_PLAYLIST = 23;

    public static final int LOAD_TYPE_BACKGROUND_IMAGE = 24;

    /**
     * 1x1 RGB_565 bitmap that getDefaultBitmap stores in BitmapCache for an entity instead of the
     * full default image, which keeps that entry tiny.
     */
    protected Bitmap defaultBitmapCached;
    /**
     * Both generateBackground and generateCenterCropBitmap multiply this by display density, e.g.
     * 300 dp at density 2.0 gives 600 px.
     */
    protected final int CONTENT_IMAGE_HEIGHT_DP = 300;

    protected BitmapCache bcache;

    protected Resources res;


    protected AbstractImageLoader() {
        res = RingtoneApplication.getApplicationInstance().getResources();
        requestBlockingQueue = new LinkedBlockingQueue<>();
        cachedBitmaps = new SparseArray<>();
        bcache = BitmapCache.getInstance();

        defaultBitmapCached = Bitmap.createBitmap(res.getDisplayMetrics(), 1,
                1, Bitmap.Config.RGB_565);
    }

    /**
     * After called this method, scheduler starts fetching images in a worker thread
     * @param iLData
     */
    public void loadImage(ImageLoadData iLData){
        // Never blocks and returns before any decoding; nothing is processed unless this thread
        // has been started.
        requestBlockingQueue.add(iLData);
    }



    /**
     * The run() will be finished when thread is interrupted.
     * It takes {@link ImageLoadData ImageLoadData} objects from {@link #requestBlockingQueue requestBlockingQueue}, <br>
     * reads a bitmap image from the source. <br>
     * Next it shows that drawable to ImageView which was saved in ImageLoadData (if it is not null).<br>
     * For LOAD_TYPE_HANDLER_SERVICE_NOTIFICATION it also sends the image bitmap to a handler.<br>
     * The bitmap is saved to internal storage if getImageForType() asks for it.
     */
    @Override
    public void run() {
        while(!isInterrupted()){
            try {

                // Blocks until a request arrives; an interrupt while waiting throws
                // InterruptedException, which ends the loop.
                ImageLoadData imageLoadData = requestBlockingQueue.take();

                Object tag = null;
                if(imageLoadData.imageView != null){
                    // The view's R.id.position_view_marker tag holds the position it currently
                    // shows; it is read once here and reused for the display decision below.
                    tag = imageLoadData.imageView.getTag(R.id.position_view_marker);
                }
                // Drops a request whose view now shows another position, e.g. request 5 with tag
                // 8, before any decoding. Position -1, the default, skips this check, and 0 is not
                // filtered here.
                if(imageLoadData.position > 0 && tag != null &&
                        (Integer) tag != imageLoadData.position){
                    continue;
                }


                // Out-values from getImageForType; the two fixed branches leave both false.
                boolean finish = false;
                boolean saveToInternalStorage = false;
                Bitmap bitmap;
                switch(imageLoadData.loadType){
                    case LOAD_TYPE_HANDLER_SERVICE_NOTIFICATION:
                        bitmap = getTrackImage(imageLoadData, imageLoadData.imageUri);
                        if(bitmap == null){
                            bitmap = getDefaultBitmap(imageLoadData.defaultResourceId, imageLoadData.entity, false);
                        }

                        Utils.logForDebug("DDDD", "bitmap1 " + bitmap.getByteCount() + "   " + bitmap.getWidth() + "_" +
                                bitmap.getHeight());

                        // Shrinks large art before it goes into the message: a 1000x500 ARGB_8888
                        // bitmap is 2,000,000 bytes, above 500,000, and becomes 350x175.
                        if (bitmap.getByteCount() > 500_000) {

                            bitmap = rescaleBitmap(bitmap, 350);
                        }
                        Utils.logForDebug("DDDD", "bitmap2 " + bitmap.getByteCount() + "   " + bitmap.getWidth() + "_" +
                                bitmap.getHeight());
                        // The bitmap travels as the message object, with what set to
                        // LOAD_TYPE_HANDLER_SERVICE_NOTIFICATION; processing then continues below,
                        // which posts to a view only when an ImageView and an activity are set.
                        imageLoadData.handler
                                .obtainMessage(LOAD_TYPE_HANDLER_SERVICE_NOTIFICATION, bitmap).sendToTarget();
                        break;
                    case LOAD_TYPE_AUDIOLIST_TRACK:
                        bitmap = getTrackImage(imageLoadData, imageLoadData.imageUri);
                        break;
                    default:
                        // Element 0 asks run to stop without displaying, element 1 asks for
                        // saveBitmapToInternalStorage; the base getImageForType sets neither.
                        boolean[] addToCaches = new boolean[2];
                        bitmap = getImageForType(imageLoadData, addToCaches);
                        finish = addToCaches[0];
                        saveToInternalStorage = addToCaches[1];
                        break;
                }
                if(finish){
                    continue;
                }
                Drawable drawable = null;
                // Shows the image only when the request has no position, the view had no tag, or
                // the tag matched. A request with position 0 and a different tag passes the first
                // check but is not shown here.
                if(imageLoadData.position < 0 || tag == null ||
                        (Integer) tag == imageLoadData.position){

                    // A null result from any branch is replaced by the resource default, so the
                    // view still receives an image.
                    if(bitmap == null){
                        bitmap = getDefaultBitmap(imageLoadData.defaultResourceId, imageLoadData.entity, false);
                    }
                    if(bitmap != null){
                        drawable = new BitmapDrawable(res, bitmap);
                    }
                    final Drawable dr = drawable;
                    // Views are changed only on the UI thread, so the update is posted there, and
                    // it is skipped once the activity is finishing.
                    if(drawable != null && imageLoadData.imageView != null &&
                            imageLoadData.activity != null && !imageLoadData.activity.isFinishing()) {
                        imageLoadData.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageLoadData.imageView.setImageDrawable(dr);
                                final Animation animation = new AlphaAnimation(0f, 1f);
                                animation.setDuration(200);
                                animation.setInterpolator(new AccelerateInterpolator());
                                imageLoadData.imageView.setAnimation(animation);
                                imageLoadData.imageView.setVisibility(View.VISIBLE);
                                imageLoadData.activity.dismissProgressDialog();
                            }
                        });
                    }
                    // Saving also needs a live activity; the base saveBitmapToInternalStorage does
                    // nothing unless a subclass overrides it.
                    if(bitmap != null && saveToInternalStorage &&
                            imageLoadData.activity != null && !imageLoadData.activity.isFinishing() && !imageLoadData.activity.isDestroyed()){
                            saveBitmapToInternalStorage(bitmap, imageLoadData);
                    }

                }
            } catch(InterruptedException e){
                // Restores the interrupt flag that the exception cleared, so the while condition
                // ends the loop.
                interrupt();
            } catch(Exception e){
                // Any other failure affects only the current request; the loop goes on to the next
                // one.
                Utils.printStackTraceOnlyForDebug(e);
            }
        }
    }

    /**
     * The longer side becomes baseSize and the shorter one keeps the aspect ratio, truncated:
     * 1000x500 at 350 gives ratio 2.857 and 350x175; 400x900 gives 155x350; a square gives
     * baseSize x baseSize.
     */
    private Bitmap rescaleBitmap(Bitmap bitmap, int baseSize) {
        int scaledWidth = 0;
        int scaledHeight = 0;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if(width > height){
            scaledWidth = baseSize;
            float scaleRatio = (float)width / scaledWidth;
            scaledHeight = (int)(height / scaleRatio);

        } else if (height > width){
            scaledHeight = baseSize;
            float scaleRatio = (float)height / scaledHeight;
            scaledWidth = (int)(width / scaleRatio);

        } else {
            scaledWidth = baseSize;
            scaledHeight = baseSize;
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);
        return scaledBitmap;
    }

    /**
     * Only entities with KIND 0 get art: their album-art URI is built from getIdToFetchAlbumArt
     * and written back into the request. Any other KIND returns null, which run replaces with the
     * default image.
     */
    protected Bitmap getImageForType(ImageLoadData iLData, boolean[] bools) throws Exception {
        Bitmap bitmap = null;
        if(iLData.entity.KIND == 0){
            iLData.imageUri = ContentUris.withAppendedId(
                    Uri.parse(ALBUMART_URI), iLData.entity.getIdToFetchAlbumArt());

            // When Utils.isHigherThenQApi() holds, the ContentResolver thumbnail API returns a
            // small bitmap near 150x150 and a missing image arrives as IOException; otherwise the
            // full image is streamed through getTrackImage.
            if (Utils.isHigherThenQApi()) {
                try {
                    bitmap = RingtoneApplication.getApplicationInstance().getContentResolver().loadThumbnail(
                            iLData.imageUri, new Size(150, 150), null);
                } catch (IOException e) {
                    bitmap = null;
                }
            } else {
                bitmap = getTrackImage(iLData, iLData.imageUri);
            }

            // Album content screens get the full-width header from generateBackground instead of
            // the raw art.
            if(iLData.loadType == LOAD_TYPE_CONTENTACTIVITY_ALBUM){

                bitmap = generateBackground(bitmap);
            }
        }
        return bitmap;
    }

    protected void saveBitmapToInternalStorage(Bitmap resultBitmap, ImageLoadData iLData) throws IOException {
        //do nothing
    }

    /**
     * Scales the art to the header height, fills each row with a gradient between that row's
     * colours near the art's left and right edges, then draws the art centred. At density 2.0 on a
     * 1080 px screen, 500x500 art becomes 600x600 drawn from x 240 to 840.
     */
    protected Bitmap generateBackground(Bitmap bitmap) {
        if(bitmap == null){
            return null;
        }
        DisplayMetrics dm = res.getDisplayMetrics();
        long timeStart = System.currentTimeMillis();
        float ratio = (float)bitmap.getWidth() / bitmap.getHeight();
        int newHeightPixels = (int)(CONTENT_IMAGE_HEIGHT_DP * dm.density);
        int newWidthPixels = (int)(newHeightPixels * ratio);
        Bitmap resizedCentralBitmap = Bitmap.createScaledBitmap(bitmap, newWidthPixels, newHeightPixels, true);
        Bitmap generatedBitmap = Bitmap.createBitmap(dm.widthPixels, resizedCentralBitmap.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(generatedBitmap);
        Paint paint = new Paint();

        int lastPixel = resizedCentralBitmap.getWidth() - 1;
        for(int i = 0; i < resizedCentralBitmap.getHeight(); i++){
            int leftStartColor = resizedCentralBitmap.getPixel(1, i);
            int rightStartColor = resizedCentralBitmap.getPixel(lastPixel - 1, i);

            Shader shader = new LinearGradient(0, i, dm.widthPixels, i,
                    leftStartColor,
                    rightStartColor, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            canvas.drawLine(0, i, dm.widthPixels, i, paint);

        }

        // Negative when the scaled art is wider than the screen; the canvas then cuts off both
        // sides.
        int delta = ((dm.widthPixels - newWidthPixels) / 2);
        canvas.drawBitmap(resizedCentralBitmap, null, new Rect(delta,  0,
                newWidthPixels + delta,  newHeightPixels), null);
        return generatedBitmap;
    }

    /**
     * Only LOAD_TYPE_AUDIOLIST_TRACK checks the memory cache, without the disk fallback. On a miss
     * the image is decoded as RGB_565; a null URI or a failed open gives the default image, an
     * undecodable stream gives null.
     */
    protected Bitmap getTrackImage(ImageLoadData iLData, Uri filePath) {
        Bitmap bitmap = null;
        InputStream inputStream = null;

        if(iLData.loadType ==  LOAD_TYPE_AUDIOLIST_TRACK){
            bitmap = bcache.getBitmapFromMemoryCache(iLData.entity, false);
        }

        if(bitmap == null){
            try {
                if(filePath != null){
                    filePath.toString();
                    try {
                        ContentResolver contentResolver = RingtoneApplication.getApplicationInstance().getContentResolver();
                        // Open failures are swallowed, leaving inputStream null so the default
                        // image is used below.
                        inputStream = contentResolver.openInputStream(filePath);
                    } catch (Exception e) {
                    }

                    if(inputStream != null){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = BitmapCache.PREFERED_BITMAP_CONFIG;
                        bitmap = BitmapFactory.decodeStream(inputStream, null, options);
                    } else {
                        bitmap = getDefaultBitmap(iLData.defaultResourceId, iLData.entity, true);
                    }
                } else {
                    bitmap = getDefaultBitmap(iLData.defaultResourceId, iLData.entity, true);
                }
            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception ex) {
                }
            }
            // Null bitmaps are not stored; when the default image was used, this put replaces the
            // 1x1 placeholder getDefaultBitmap just stored under the same key.
            bcache.addBitmapToMemoryCache(iLData.entity, bitmap);
        }
        return bitmap;
    }

    /**
     * The method for fetching default image for an entity <br>
     * with reading from cache to prevent multiple read from drawables resources
     * @param defaultResourceId
     * @param entity
     * @param putToCache
     * @return - below KITKAT_WATCH reads a bitmap, for others prepared before and saved into SparsArray cachedBitmaps
     */
    protected Bitmap getDefaultBitmap (int defaultResourceId, Entity entity, boolean putToCache) {
        // Below API 20 the default is decoded anew on every call with default options, and
        // putToCache is ignored.
        if(android.os.Build.VERSION.SDK_INT  < android.os.Build.VERSION_CODES.KITKAT_WATCH){
            Bitmap bitmap = BitmapFactory.decodeResource(
                    RingtoneApplication.getApplicationInstance().getResources(), defaultResourceId);
            return bitmap;
        }

        Bitmap bitmap = cachedBitmaps.get(defaultResourceId);
        if(bitmap == null){
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeResource(res, defaultResourceId, options);
            // A failed decode stores null, so that resource is decoded again next time.
            cachedBitmaps.put(defaultResourceId, bitmap);
        }
        if(putToCache && entity != null){
            // Stores the 1x1 placeholder, not the returned bitmap.
            bcache.addBitmapToMemoryCache(entity, defaultBitmapCached);
        }
        return bitmap;
    }

    /**
     * The method get an image from ImageLoadData uri and creates a scaled bitmap<br>
     * to fill width and height of central image area
     * @param iLData
     * @return bitmap generated and centered for the central image area
     * @throws FileNotFoundException
     */
    protected  Bitmap generateCenterCropBitmap(ImageLoadData iLData) throws FileNotFoundException {
        // Scales by the larger of the width and height ratios so the image covers the display-wide
        // target, then centres and crops. For a 1080x600 target and a 500x500 source, scale is
        // max(2.16, 1.2) = 2.16, giving 1080x1080 at top -240, so 240 px are cut from top and
        // bottom.
        DisplayMetrics dm = res.getDisplayMetrics();

        ContentResolver contentResolver = RingtoneApplication.getApplicationInstance().getContentResolver();
        InputStream inputStream = contentResolver.openInputStream(iLData.imageUri);

        Bitmap resourceBitmapStream = BitmapFactory.decodeStream(inputStream);
        // Images addressed by a file: URI are returned at decoded size without cropping.
        if(iLData.imageUri.getScheme() != null && iLData.imageUri.getScheme().equals("file"))
            return resourceBitmapStream;

        float preferredHeight = (int)(CONTENT_IMAGE_HEIGHT_DP * dm.density);

        float preferredWidth =  dm.widthPixels;

        int sourceWidth = resourceBitmapStream.getWidth();
        int sourceHeight = resourceBitmapStream.getHeight();

        float xScale = preferredWidth / sourceWidth;
        float yScale = preferredHeight / sourceHeight;
        float scale = Math.max(xScale, yScale);

        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;

        float left = (preferredWidth - scaledWidth)/2;
        float top = (preferredHeight - scaledHeight)/2;

        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap dest = Bitmap.createBitmap((int)preferredWidth, (int)preferredHeight, resourceBitmapStream.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(resourceBitmapStream, null, targetRect, null);
        // The source is recycled once drawn; only dest stays usable.
        resourceBitmapStream.recycle();

        return dest;
    }


    /**
     * The class for loading an image into an ImageView or sending it to a handler,<br>
     * with a resource's id for the default image if the source will be not found.
     */
    public class ImageLoadData {
        protected Uri imageUri = null;
        protected int defaultResourceId = -1;
        protected Handler handler;
        protected int loadType;
        protected Entity entity;
        /**
         * Set it to the row position that matches the view's R.id.position_view_marker tag to have
         * requests for rebound rows skipped.
         */
        public int position = -1;
        private ImageView imageView;
        protected NeedPermissionActivity activity;


        public ImageLoadData(ImageView imageView, NeedPermissionActivity activity, Entity entity, int defaultResourceId, int loadType) {
            this(imageView, activity, entity, defaultResourceId, loadType, null);
        }

        public ImageLoadData(ImageView imageView, NeedPermissionActivity activity, Entity entity, int defaultResourceId, int loadType, Uri uri) {
            this.imageView = imageView;
            this.activity = activity;
            this.entity = entity;
            this.defaultResourceId = defaultResourceId;
            this.loadType = loadType;
            this.imageUri = uri;
        }


        /**
         * No view is set, so the bitmap reaches the caller only through handler, as in the
         * notification branch of run.
         */
        public ImageLoadData(Uri imageUri,
                             Handler handler, Entity entity, int defaultImageId, int loadType) {
            this.imageUri = imageUri;
            this.handler = handler;
            this.loadType = loadType;
            this.entity = entity;

            defaultResourceId = defaultImageId;

        }

        /**
         * No view is set, so nothing is displayed, but the activity still gates
         * saveBitmapToInternalStorage.
         */
        public ImageLoadData(Uri imageUri, AbstractHasMenuItemActivity activity,
                             Entity entity, int defaultImageId, int loadType) {
            this.imageUri = imageUri;
            this.activity = activity;

            this.loadType = loadType;
            this.entity = entity;

            defaultResourceId = defaultImageId;

        }
        public ImageLoadData(Handler handler, int loadType, int defaultResourceId) {

            this.handler = handler;

            this.loadType = loadType;

            this.defaultResourceId = defaultResourceId;
        }
    }
}
