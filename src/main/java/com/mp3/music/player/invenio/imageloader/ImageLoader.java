/*
 * Loads bitmaps for entities on a single low-priority background thread and picks a loading
 * strategy from the numeric load type in each ImageLoadData request. getImageForType is the
 * dispatcher. Its branches draw on artwork read by a tag editor, content-resolver thumbnails,
 * image files saved under the entity's image folder, HTTP, content or file URIs, the shared
 * BitmapCache and default bitmaps, and some branches post results to the request's handler before
 * returning. It reports back through a two-slot boolean array whether the result should be saved
 * and whether it should be set on the view. saveBitmapToInternalStorage writes a chosen image as
 * JPEG and, for entities of KIND 0, also writes it into every track's tags while updating the
 * activity's progress dialog on the UI thread. One tag editor is shared behind a weak reference
 * and recreated whenever it has been collected.
 */
package com.mp3.music.player.invenio.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Size;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractHasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.tageditor.factory.TagEditorFactory;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/*
 * This class has the role of loading images, either that are found in the cache, in the sd card or from internet.
 * Works on the main concept of a thread and a queue of tasks
 * We have a set of task and we load the images one my one
 */
public class ImageLoader extends AbstractImageLoader {

    /**
     * The one loader thread, created and started by the first getInstance call and returned by
     * every later call.
     */
    private static ImageLoader instance;

    /**
     * Load-type codes read from ImageLoadData.loadType; FULL_IMAGE and NORMAL_IMAGE also serve as
     * the message what values posted to the request handler, and the switch below uses further
     * literal codes (5, 11 to 14, 20 to 24).
     */
    public final static int FULL_IMAGE = 4, NORMAL_IMAGE = 3, SMALL_IMAGE = 1, SMALLEST_IMAGE = 2;

    public final String LOG_TAG = this.getClass().getSimpleName();

    private ImageLoader() {
        super();
    }

    /**
     * The null check means the thread is built and started once; calling start a second time on a
     * Thread throws IllegalThreadStateException. The uncaught-exception handler only prints the
     * stack trace, so a throwable escaping the loop ends the thread after being logged.
     */
    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
            instance.setPriority(MIN_PRIORITY);
            instance.setUncaughtExceptionHandler(new UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    e.printStackTrace();
                }
            });
            instance.start();
        }
        return instance;
    }


    /**
     * result must have at least two slots: result[0] tells the caller to save the returned bitmap,
     * result[1] tells it to set the bitmap on the view. An unknown load type returns null with
     * both flags false.
     */
    @Override
    protected Bitmap getImageForType(final ImageLoadData data, boolean[] result) throws Exception {
        Bitmap b;
        boolean setBitmapToViewInCaseOfNoBGoAlternative = false;
        boolean saveBitmap = false;
        switch (data.loadType) {
            // Sends two messages: the plain artwork as FULL_IMAGE first, then a blurred version as
            // NORMAL_IMAGE. This branch needs data.handler to be set.
            case NORMAL_IMAGE:
                b = getTrackImage(data, data.imageUri);
                if (b == null) {
                    b = getDefaultBitmap(data.defaultResourceId, data.entity, false);
                }
                data.handler.obtainMessage(FULL_IMAGE, b).sendToTarget();
                long blurStart = System.currentTimeMillis();
                Bitmap bmp;
                // An RGB_565 bitmap is first copied to a mutable ARGB_8888 bitmap before blurring;
                // other configs go straight to fastBlur, which makes its own mutable copy. Only
                // width is tested, so a 600x400 cover becomes a 200x200 square, while one 150
                // pixels wide is blurred at full size.
                if(b.getConfig() == Bitmap.Config.RGB_565) {
                    Bitmap bitmap = b;
                    if(b.getWidth() > 200){
                        bitmap = Bitmap.createScaledBitmap(b, 200, 200, false);
                    }
                    bmp = fastBlur(bitmap.copy(Bitmap.Config.ARGB_8888, true), 8);
                } else{
                    Bitmap bitmap = b;
                    if(b.getWidth() > 200){
                        bitmap = Bitmap.createScaledBitmap(b, 200, 200, false);
                    }
                    bmp = fastBlur(bitmap, 8);
                }
                data.handler.obtainMessage(NORMAL_IMAGE, bmp).sendToTarget();
                // The unblurred artwork in b, not the blurred copy, is what the caller may save.
                saveBitmap = true;
                break;
            case SMALL_IMAGE:
                // SMALL_IMAGE is the only branch that sets the view flag.
                b = generateCenterCropBitmap(data);
                setBitmapToViewInCaseOfNoBGoAlternative = true;
                break;
            case FULL_IMAGE:
                b = getTrackImage(data, data.imageUri);
                if (b == null) {
                    b = getDefaultBitmap(data.defaultResourceId, data.entity, false);
                }

                // Unlike the NORMAL_IMAGE branch, FULL_IMAGE works without a handler and then only
                // returns the bitmap.
                if (data.handler != null) {
                    data.handler.obtainMessage(FULL_IMAGE, b).sendToTarget();
                }
                break;
            // Type 5 posts the center crop, drops the entity from the bitmap cache so later
            // lookups do not return the old image, and asks for the crop to be saved.
            case 5:
                b = generateCenterCropBitmap(data);
                data.handler.obtainMessage(5, b).sendToTarget();
                BitmapCache.getInstance().removeFromBitmapCache(data.entity);
                saveBitmap = true;
                break;
            case 11:
                b = generatePlaylistImage(data, false);
                break;
            // Type 12 falls back from the saved file to the memory cache and then to the first
            // track's artwork.
            case 12:
                b = getSavedImageOnDiskOrCachedOrDefault(data, false);
                break;
            // Types 13 and 14 pass false as the background flag, so getSavedImageOnDiskOrDefault
            // may shrink a saved image and asks getDefaultBitmap with true; types 20 and 21 pass
            // true and keep the full size.
            case 13:
                b = getSavedImageOnDiskOrDefault(data, false);
                break;
            case 14:
                b = getSavedImageOnDiskOrDefault(data, false);
                break;
            case 20:
                b = getSavedImageOnDiskOrDefault(data, true);
                break;
            case 21:
                b = getSavedImageOnDiskOrDefault(data, true);
                break;
            // Types 22 and 23 build a source image as types 12 and 11 do, but with the background
            // flag set, then hand it to generateBackground.
            case 22:
                b = generateBackground(getSavedImageOnDiskOrCachedOrDefault(data, true));
                break;
            case 23:
                b = generateBackground(generatePlaylistImage(data, true));
                break;
            // Type 24 ignores the entity and loads the background picked by defaultResourceId; it
            // is both posted and marked for saving.
            case 24:
                b = getBackgroundImage(data.defaultResourceId);
                data.handler.obtainMessage(24, b).sendToTarget();
                saveBitmap = true;
                break;
            default:
                b = null;
                break;
        }

        // Both flags are written on every path, so the caller never reads values from an earlier
        // request.
        result[0] = saveBitmap;
        result[1] = setBitmapToViewInCaseOfNoBGoAlternative;
        return b;
    }

    /**
     * Overwrites the entity's image file (folder from generateImagePathFolder, name from
     * getImageName) with a quality-90 JPEG. That is the same path getSavedImageOnDisk reads, so
     * later disk lookups see the new image. The follow-up work in finally runs only when compress
     * returned without throwing.
     */
    @Override
    protected void saveBitmapToInternalStorage(final Bitmap b, final ImageLoadData data) throws IOException {
        boolean _succeded = false;
        FileOutputStream write_stream = null;

        try {
            // mkdirs creates every missing folder in the chain, so the stream below can be opened.
            File f = new File(data.entity.generateImagePathFolder());
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(data.entity.generateImagePathFolder(), data.entity.getImageName());
            write_stream = new FileOutputStream(file, false);
            b.compress(Bitmap.CompressFormat.JPEG, 90, write_stream);
            _succeded = true;

            // close the stream -> flush its content and save it on the disk
            write_stream.close();
        } catch (Exception e) {
            // On any failure the stream is closed and the progress dialog is dismissed on the UI
            // thread; nothing is added to the cache.
            if (write_stream != null) {
                write_stream.close();
                write_stream = null;
            }

            e.printStackTrace();
            if (data.activity != null) {
                data.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        data.activity.dismissProgressDialog();
                    }
                });
            }
        } finally {
            if (_succeded) {
                // For KIND 0 the bitmap is cached and written into each of the entity's tracks.
                // changeAlbumImage returns -1 when every track took the image, which leads only to
                // an adapter refresh. Any other value counts the tracks that did not: with 10
                // tracks and 7 written, result is 3 and the toast shows 3.
                if (data.entity.KIND == 0) {
                    // --> update if the image is album art
                    BitmapCache.getInstance().addBitmapToCache(data.entity, b, true);
                    final int result = changeAlbumImage(data.entity, b, data.activity);
                    if (result < 0) {
                        if (data.activity instanceof AbstractHasMenuItemActivity) {
                            data.activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    data.activity.dismissProgressDialog();
                                    ((AbstractHasMenuItemActivity) data.activity).refreshAdapterAfterImagePicker(data.entity);
                                }
                            });
                        }
                    } else {
                        data.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data.activity.dismissProgressDialog();
                                // The count is passed to String.format with the text of a string
                                // resource, so that text must hold a format slot for one integer.
                                final String text = String.format(data.activity.getCustomString(R.string.sraghmr_mbacotlang_rinerg_u), result);
                                CustomToast.makeText(data.activity, text, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } else {
                    // For other kinds nothing is written to tags; the activity only refreshes its
                    // adapter when it is an AbstractHasMenuItemActivity.
                    if (data.activity instanceof AbstractHasMenuItemActivity) {
                        data.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                data.activity.dismissProgressDialog();
                                ((AbstractHasMenuItemActivity) data.activity).refreshAdapterAfterImagePicker(data.entity);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * An id of -1 selects a user file named "background" in the app's files folder, cached under
     * its full path. If that file is missing or unreadable, the stored background id is set to -2
     * and null is returned. Any other id is turned into a drawable name, for example 3 gives
     * "background3", and the decoded drawable is cached under its resource id written as a string.
     */
    private Bitmap getBackgroundImage(int id) {
        Bitmap b;
        if (id == -1) {
            // is a user image
            String bkgImagePath = RingtoneApplication.getApplicationInstance().getFilesDir() + "/background";

            b = BitmapCache.getInstance().getBitmapFromCache(bkgImagePath);
            if (b == null) {
                File bkgImageFile = new File(bkgImagePath);
                if (bkgImageFile.exists() && bkgImageFile.canRead()) {
                    b = BitmapFactory.decodeFile(bkgImagePath);
                    BitmapCache.getInstance().putBitmapToCache(bkgImagePath, b);
                } else {
                    GlobalPreferences.getInstance().setBackgroundImageId(-2); // the file is not located there
                    return null;
                }
            }
        } else {
            int bkg_resource_id = RingtoneApplication.getApplicationInstance().getResources().getIdentifier("background" + id, "drawable",
                    RingtoneApplication.getApplicationInstance().getPackageName());
            b = BitmapCache.getInstance().getBitmapFromCache(String.valueOf(bkg_resource_id)); // we use the resource id as a name, nice
            if (b == null) {
                b = BitmapFactory.decodeResource(RingtoneApplication.getApplicationInstance().getResources(),
                        bkg_resource_id);
                BitmapCache.getInstance().putBitmapToCache(String.valueOf(bkg_resource_id), b);
            }
        }

        return b;
    }


    /**
     * Implemented in native code; fastBlur returns the bitmap it passes in, so the blur has to be
     * written into that bitmap's pixels.
     */
    public native void functionToBlurCustom(Bitmap bitmap, int radius);

    /**
     * When the native library "custom_fast_blur" is not available, the input comes back unchanged
     * and unblurred. Otherwise the blur runs on a mutable copy, which leaves the caller's bitmap
     * and any cached instance untouched.
     */
    public Bitmap fastBlur(Bitmap sentBitmap, int radius) {
        if (LoadLibrary.getInstance().isLibAvailable("custom_fast_blur")) {
            sentBitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
            functionToBlurCustom(sentBitmap, radius);
        }

        return sentBitmap;
    }

    // for saving the new image for the album
    private WeakReference<AbstractTagEditor> editorWeakReference;
    /**
     * Writes b into the tags of every track in the entity's song list and returns -1 when all
     * succeed, otherwise the number of tracks that failed. An empty list gives 0 == 0, so it also
     * returns -1. The tag editor is shared through editorWeakReference with getTrackImage and
     * generatePlaylistImage and is rebuilt if it was collected between tracks.
     */
    private int changeAlbumImage(Entity albumCurrent, Bitmap b, NeedPermissionActivity _activity) {
        ListHolder<Track> _list = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(albumCurrent);
        int changed_successfully = 0;
        for (Track t : _list) {
            int _status;
            if (editorWeakReference == null) {
                editorWeakReference = new WeakReference<>(TagEditorFactory.getTagEditorInstance());
            }
            AbstractTagEditor editor = editorWeakReference.get();
            if (editor == null) {
                editorWeakReference = new WeakReference<>(TagEditorFactory.getTagEditorInstance());
                editor = editorWeakReference.get();
            }

            try {
                _status = editor.saveBitmap(t, b);
            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
                // An exception from the editor is recorded as status 2, so that track counts as
                // failed.
                _status = 2;
            }

            // 3 means the artwork was written to the track
            if (_status == 3) {
                // The count is copied into a final local because the anonymous Runnable can only
                // capture effectively final values. The title reads like "3 (10)" after the third
                // success out of ten tracks.
                final int current_count = ++changed_successfully;
                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _activity.setProgressDialogTitle(current_count + " " + "(" + _list.size() + ")");
                    }
                });
                // Each updated track's memory-cache entry is replaced, so lists show the new art
                // without reading the tags again.
                BitmapCache.getInstance().addBitmapToMemoryCache(t, b);
            }
        }

        return changed_successfully == _list.size() ? -1 : (_list.size() - changed_successfully);
    }

    /**
     * Tries the saved file, then the memory cache, then a default bitmap. A cache hit that is the
     * shared placeholder defaultBitmapCached is swapped for a default built with false. A saved
     * file wider than 500 pixels is shrunk to 500x500 and cached, but only for load types 10 to
     * 14; types 20 and 21 keep the full-size file.
     */
    private Bitmap getSavedImageOnDiskOrDefault(final ImageLoadData data, boolean background) {
        Bitmap b = getSavedImageOnDisk(data);
        if (b == null) {
            b = BitmapCache.getInstance().getBitmapFromMemoryCache(data.entity, false);
            if (b == null) {
                b = getDefaultBitmap(data.defaultResourceId, data.entity, background ? false : true);
            } else if (b == defaultBitmapCached) {
                b = getDefaultBitmap(data.defaultResourceId, data.entity, false);
            }
        } else if (data.loadType >= 10 && data.loadType <= 14) {
            if (b.getWidth() > 500) {
                b = Bitmap.createScaledBitmap(b, 500, 500, false);
                bcache.addBitmapToMemoryCache(data.entity, b);
            }
        }
        return b;
    }

    /**
     * Order of sources: saved file, memory cache, then the artwork of the first track in the
     * entity's song list, and finally a default bitmap. Artwork found from a track is added to the
     * cache, so the next lookup stops at the cache. When background is false a saved file wider
     * than 500 pixels is shrunk to 500x500; with background true it keeps its size.
     */
    private Bitmap getSavedImageOnDiskOrCachedOrDefault(final ImageLoadData data, boolean background) {
        Bitmap b = getSavedImageOnDisk(data);

        if (b == null) {
            b = bcache.getBitmapFromMemoryCache(data.entity, true);

            if (b == defaultBitmapCached) {
                b = getDefaultBitmap(data.defaultResourceId, data.entity, false);
            }

            if (b == null) {
                DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
                if (dataLoader != null) {
                    if (dataLoader.getCurrentSongListLocal(data.entity).size() > 0) {

                        Track track = dataLoader.getCurrentSongListLocal(data.entity).get(0);
                        // When Utils.isHigherThenQApi is true, a 150x150 thumbnail comes from the
                        // content resolver. Otherwise a new tag-editor instance reads the embedded
                        // artwork; this path does not use the shared weak reference.
                        if(Utils.isHigherThenQApi()) {
                            try {
                                b = RingtoneApplication.getApplicationInstance().getContentResolver().loadThumbnail(
                                        track.getImageUri(false),
                                        new Size(150, 150),
                                        null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            AbstractTagEditor tagEditorInstance = TagEditorFactory.getTagEditorInstance();
                            tagEditorInstance.setSongPath(track.getPath());
                            try {
                                b = tagEditorInstance.getArtwork(track.getName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (b != null) {
                            BitmapCache.getInstance().addBitmapToCache(data.entity, b, true);
                        }
                    }
                }
            }
        } else if (!background && b.getWidth() > 500) {
            b = Bitmap.createScaledBitmap(b, 500, 500, false);
        }
        if (b == null) {
            b = getDefaultBitmap(data.defaultResourceId, data.entity, background ? false : true);
        }
        return b;
    }

    /**
     * Reads the file written by saveBitmapToInternalStorage. When the file exists, data.imageUri
     * is pointed at it even if decoding then fails. Returns null when the file is missing or
     * cannot be decoded.
     */
    private Bitmap getSavedImageOnDisk(final ImageLoadData data) {
        String path = data.entity.generateImagePathFolder() + "/" + data.entity.getImageName();
        File f = new File(path);
        Bitmap b = null;
        if (f.exists()) {
            data.imageUri = Uri.parse(path);
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                b = BitmapFactory.decodeStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return b;
    }

    /**
     * Load types 10 and above try the memory cache first; lower types always rebuild the image.
     * Whatever is produced, a default bitmap included, is stored in the memory cache for the
     * entity.
     */
    @Override
    protected Bitmap getTrackImage(ImageLoadData data, final Uri uri) {
        Bitmap _bitmap = null;

        if (data.loadType >= 10) {
            _bitmap = bcache.getBitmapFromMemoryCache(data.entity, false);
        }

        if (_bitmap == null) {
            // lets get the image from the file
            if (data.entity.KIND == 3 || (EntityUtils.getInstance().isUriTrack(data.entity) && data.entity.getPath() != null)) {
                if(Utils.isHigherThenQApi()) {
                    try {
                        _bitmap = RingtoneApplication.getApplicationInstance().getContentResolver().loadThumbnail(
                                Uri.parse(((Track)data.entity).getDirectUri()),
                                new Size(100, 100), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    AbstractTagEditor editor;
                    if (editorWeakReference == null) {
                        editorWeakReference = new WeakReference<>(TagEditorFactory.getTagEditorInstance());
                    }

                    editor = editorWeakReference.get();
                    if (editor == null) {
                        editorWeakReference = new WeakReference<>(TagEditorFactory.getTagEditorInstance());
                        editor = editorWeakReference.get();
                    }

                    // The handler is told apart by the text of its toString; one whose text
                    // contains "MyHandlerUriTrack" makes the editor open the path without relying
                    // on its extension.
                    if (data.handler != null && data.handler.toString().contains("MyHandlerUriTrack")) {
                        editor.setSongPathIgnoreExtension(data.entity.getPath());
                    } else {
                        editor.setSongPath(data.entity.getPath());
                    }

                    try {
                        _bitmap = editor.getArtwork(data.entity.getName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (_bitmap == null) {
                    _bitmap = getDefaultBitmap(data.defaultResourceId, data.entity, true);
                }
            }

            if (_bitmap == null) {
                // this entity is not a file, lets get it from the internet, in case this is false, the path is not ok
                if (uri != null) {
                    HttpURLConnection urlConnection = null;
                    InputStream iStream = null;
                    String link;

                    try {
                        link = uri.toString();

                        // Three source kinds are chosen by the prefix of the URI text: the HTTP
                        // prefix from SecureConstants opens a connection, "content" goes through
                        // the content resolver, and anything else is read as a file path.
                        if (link.startsWith(SecureConstants.getInstance().HTTP)) {
                            // we have a http connection
                            try {
                                URL url = new URL(link);
                                urlConnection = (HttpURLConnection) url.openConnection();
                                urlConnection.setDoInput(true);
                                // Connect and read timeouts of about 2 s. On failure the stream is null
                                // and the default bitmap is used.
                                urlConnection.setConnectTimeout(2010);
                                urlConnection.setReadTimeout(2010);
                                urlConnection.connect();
                                iStream = urlConnection.getInputStream();
                            } catch (Exception e1) {
                                // no internet connection, the default image is used
                                e1.printStackTrace();
                                iStream = null;
                            }
                        } else if (link.startsWith("content")) {
                            // we have a content based uri
                            try {
                                iStream = RingtoneApplication.getApplicationInstance().getContentResolver().openInputStream(uri);
                            } catch (Exception e1) {
                                iStream = null;
                            }
                        } else {
                            // we might have a file based uri
                            File _file = new File(data.imageUri.getPath());
                            // The path comes from data.imageUri rather than the uri argument;
                            // getImageForType passes the same value for both.
                            if (_file.exists()) {
                                try {
                                    iStream = new FileInputStream(_file);
                                } catch (Exception e1) {
                                    // is not critical
                                    e1.printStackTrace();
                                }
                            } else {
                                iStream = null;
                            }
                        }

                        // A stream that could not be opened falls back to the default bitmap; a
                        // stream that is opened but cannot be decoded leaves _bitmap null.
                        if (iStream != null) {
                            // can be image file (jpg, png, etc.) or android resource file
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inPreferredConfig = BitmapCache.PREFERED_BITMAP_CONFIG;
                            _bitmap = BitmapFactory.decodeStream(iStream, null, options);
                        } else {
                            _bitmap = getDefaultBitmap(data.defaultResourceId, data.entity, true);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        _bitmap = null;
                    } finally {
                        // The connection and stream are released on every path, including after
                        // decode errors. Errors while closing are ignored so they cannot replace
                        // the bitmap already chosen.
                        if (urlConnection != null) {
                            // disconnect from server
                            try {
                                urlConnection.disconnect();
                            } catch (Exception e2) {
                            }
                        }

                        if (iStream != null) {
                            try {
                                iStream.close();
                                iStream = null;
                            } catch (Exception e) {
                            }
                        }
                    }
                } else {
                    _bitmap = getDefaultBitmap(data.defaultResourceId, data.entity, true);
                }
            }

            bcache.addBitmapToMemoryCache(data.entity, _bitmap);
        }

        return _bitmap;
    }

    /**
     * Builds a playlist collage. b[0] is scaled to fill the whole image, and up to four more
     * covers are drawn as a 2x2 grid of tiles on top of it. Before any drawing, the memory cache
     * and then the saved file are tried. A cached placeholder is replaced by a default bitmap, so
     * no collage is drawn for it.
     */
    private Bitmap generatePlaylistImage(ImageLoadData data, boolean isForBackground) {
        Bitmap _bitmap = bcache.getBitmapFromMemoryCache(data.entity, false);

        if (_bitmap == null) {
            _bitmap = getSavedImageOnDisk(data);
        } else if (_bitmap == defaultBitmapCached) {
            _bitmap = getDefaultBitmap(data.defaultResourceId, data.entity, false);
        }

        if (_bitmap == null) {
            ListHolder<Track> contain = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(data.entity);
            // With no tracks a default bitmap is chosen here, and it is non-null, so the collage
            // step below is skipped.
            if (contain == null || contain.size() < 1) {
                _bitmap = getDefaultBitmap(data.defaultResourceId, data.entity, !isForBackground);
            }

            // Background mode is taken from load type 23 rather than from isForBackground; type 23
            // is also the caller that passes true.
            boolean is_background = data.loadType == 23;
            if (_bitmap == null) {
                Bitmap[] b = new Bitmap[5];
                int index_for_bitmap_array = 0;

                // Covers come from the first tracks in list order, at most five. A track without
                // artwork takes no slot, so b is filled densely from index 0.
                for (int i = 0; i < contain.size() && index_for_bitmap_array != 5; i++) {
                    Entity e_track = contain.get(i);

                    Bitmap small_bitmap = BitmapCache.getInstance().getBitmapFromMemoryCache(e_track, false);
                    if (small_bitmap == null) {
                        AbstractTagEditor editor;
                        if (editorWeakReference == null) {
                            editorWeakReference = new WeakReference<>(TagEditorFactory.getTagEditorInstance());
                        }

                        editor = editorWeakReference.get();
                        if (editor == null) {
                            editorWeakReference = new WeakReference<>(TagEditorFactory.getTagEditorInstance());
                            editor = editorWeakReference.get();
                        }

                        editor.setSongPath(e_track.getPath());
                        try {
                            small_bitmap = editor.getArtwork(e_track.getName());
                        } catch (Exception e) {
                            e.printStackTrace();
                            small_bitmap = null;
                        }
                    }

                    if (small_bitmap != null) {
                        // In background mode, a track image that is the cached bitmap of one
                        // default drawable is replaced by a different default drawable.
                        if (is_background && small_bitmap == cachedBitmaps.get(R.drawable.erplmiv_cekaws_tral)) {
                            b[index_for_bitmap_array] = getDefaultBitmap(R.drawable._rkeprctaewvi, null, false);
                        } else {
                            b[index_for_bitmap_array] = small_bitmap;
                        }
                        index_for_bitmap_array++;
                    }
                }

                // The base image falls back to a default drawable when no track gave artwork or
                // when the first cover is that default drawable.
                if (b[0] == null || b[0] == cachedBitmaps.get(R.drawable.erplmiv_cekaws_tral)) {
                    b[0] = getDefaultBitmap(is_background ? R.drawable.lybglitisap_ : R.drawable.atyipswrvi_lleep, null, false);
                }
                // The mutable copy keeps the cached cover itself from being drawn on.
                // createScaledBitmap returns its source unchanged only for an immutable source of
                // the same size, so with this copy the canvas always gets a mutable bitmap.
                Bitmap main_bitmap_holder = b[0].copy(BitmapCache.PREFERED_BITMAP_CONFIG, true);

                DisplayMetrics metrics = res.getDisplayMetrics();
                int offset_x;
                int offset_y;
                int inside_margin; // size of one cover tile
                int _image_width;
                int _image_height;
                // Example, density 2 and a screen 1080 wide. With a square b[0], offset is 60,
                // height 1080 and each tile is (1080-240)/2 = 420. With a b[0] half as high as
                // wide, the height is 540 and the tile is 150. offset_x then grows to 540/4 + 60 =
                // 195, which centers the grid with a 195-pixel margin on each side.
                if (is_background) {
                    offset_x = (int) (30 * metrics.density);
                    offset_y = offset_x;
                    float _diff_image_ratio = (b[0].getHeight() / (float) b[0].getWidth());
                    _image_width = metrics.widthPixels;
                    _image_height = (int) (_diff_image_ratio * _image_width);

                    if (_image_width == _image_height) {
                        inside_margin = (_image_width - 4 * offset_x) / 2;
                    } else if (_image_width > _image_height) {
                        inside_margin = (_image_height - 4 * offset_x) / 2;
                        offset_x = ((_image_width - _image_height) / 4 + offset_x);
                    } else {
                        inside_margin = (_image_width - 4 * offset_x) / 2;
                        offset_y = ((_image_height - _image_width) / 4 + offset_x);
                    }
                } else {
                    // Example at density 2: the image is 300x300 and offset is 20, so each tile is
                    // (300-80)/2 = 110. The tiles sit at 20 to 130 and 170 to 280 on each axis,
                    // leaving 20 pixels at the edges and 40 between tiles.
                    offset_x = (int) (10 * metrics.density);
                    offset_y = offset_x;
                    _image_width = (int) (150 * metrics.density);
                    _image_height = _image_width;
                    inside_margin = (_image_width - 4 * offset_x) / 2;
                }
                _bitmap = Bitmap.createScaledBitmap(main_bitmap_holder, _image_width, _image_height, true);

                Canvas canvas = new Canvas(_bitmap);

                Bitmap text = null;
                // The filler is loaded only when fewer than five covers were found; with five,
                // every tile below uses a real cover and the null filler is never drawn.
                if (index_for_bitmap_array < 5) {
                    text = getDefaultBitmap(is_background ? R.drawable._rkeprctaewvi : R.drawable.erplmiv_cekaws_tral, null, false);
                }

                // Tile i shows b[i] only when more than i covers were collected, otherwise the
                // filler image. The four rectangles are top-left, top-right, bottom-left and
                // bottom-right.
                canvas.drawBitmap(index_for_bitmap_array > 1 ? b[1] : text, null, new Rect(offset_x, offset_y, inside_margin + offset_x,
                        inside_margin + offset_y), null);
                canvas.drawBitmap(index_for_bitmap_array > 2 ? b[2] : text, null, new Rect(inside_margin + 3 * offset_x, offset_y, inside_margin * 2
                        + 3 * offset_x, inside_margin + offset_y), null);
                canvas.drawBitmap(index_for_bitmap_array > 3 ? b[3] : text, null, new Rect(offset_x, inside_margin + offset_y * 3, inside_margin + offset_x,
                        inside_margin * 2 + offset_y * 3), null);
                canvas.drawBitmap(index_for_bitmap_array > 4 ? b[4] : text, null, new Rect(inside_margin + 3 * offset_x, inside_margin + offset_y * 3, inside_margin * 2
                        + 3 * offset_x, inside_margin * 2 + offset_y * 3), null);
            }
        }

        return _bitmap;
    }
}
