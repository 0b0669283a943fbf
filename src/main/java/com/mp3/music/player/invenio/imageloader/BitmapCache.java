/*
 * Keeps decoded bitmaps in two tiers, shared process-wide through a lazily created singleton: an
 * in-memory LruCache sized from the app's memory class, and a 10 MiB DiskLruCache in a thumbnails
 * cache directory. Entity-based methods key both tiers by the entity's getIdForCache value, passed
 * through MD5Utils for the disk tier. The string-key methods work on the same memory cache
 * directly. Disk reads happen only when a caller asks for them and only after a memory miss.
 */
package com.mp3.music.player.invenio.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.utils.MD5Utils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BitmapCache {

    public static final Bitmap.Config PREFERED_BITMAP_CONFIG = Bitmap.Config.RGB_565;
    private final String LOG_TAG = getClass().getSimpleName();

    private final String DISK_CACHE_SUBDIR = "thumbnails";

    private DiskLruCache mDiskLruCache;
    private final int KB = 1024;
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes for the whole disk cache.
     */
    private final int DISK_CACHE_SIZE = KB * KB * 10;

    private static BitmapCache instance;
    /**
     * Budgeted in bytes via sizeOf, not in entries.
     */
    private LruCache<String, Bitmap> listCache;

    private BitmapCache(){

        ActivityManager aManager = (ActivityManager)RingtoneApplication
                .getApplicationInstance().getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = aManager.getMemoryClass();
        // One sixteenth of the per-app heap limit in bytes: a memory class of 256 gives 16,777,216
        // bytes.
        int maxImageCacheSize = memoryClass * KB * KB / 16;
        listCache = new LruCache<String, Bitmap>(maxImageCacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return (value).getByteCount();
            }
        };

        // The version code becomes the DiskLruCache app version, so entries written under another
        // version code are discarded on open; 1 is used if the package lookup fails.
        int version = 1;
        try {
            PackageInfo packageInfo = RingtoneApplication.getApplicationInstance().getPackageManager()
                    .getPackageInfo(RingtoneApplication.getApplicationInstance().getPackageName(),0);
            version = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // One value per entry. If opening fails, mDiskLruCache stays null and all disk reads
            // and writes are skipped.
            mDiskLruCache = DiskLruCache.open(
                    getDiskCacheDir(DISK_CACHE_SUBDIR), version, 1, DISK_CACHE_SIZE);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public static BitmapCache getInstance(){
        if(instance == null){
            instance = new BitmapCache();
        }
        return instance;
    }

    /**
     * Uses the external cache directory when storage is mounted or not removable and that
     * directory exists, otherwise the internal cache directory.
     */
    private File getDiskCacheDir(String sudDirName) {

        // Check if media is mounted or storage is built-in, if so, try and use external cache dir
        // otherwise use internal cache dir
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = RingtoneApplication.getApplicationInstance().getExternalCacheDir();
            if (externalCacheDir != null) {
                cachePath = externalCacheDir.getPath();
            }
        }
        if(cachePath == null){
            cachePath = RingtoneApplication.getApplicationInstance().getCacheDir().getPath();
        }
        return new File(cachePath + File.separator + sudDirName);
    }


    /**
     * Add {@link Bitmap bitmap} of an {@link Entity entity}
     * to the memory cache using the entity's idForCache
     * @param entity
     * @param bitmap
     */
    void addBitmapToMemoryCache(Entity entity, Bitmap bitmap) {
        addBitmapToCache(entity, bitmap, false);
    }

    /**
     * Does nothing when the cache id or the bitmap is null. With addToDisk, an existing disk entry
     * is removed first and the bitmap is written as JPEG at quality 100, which keeps no
     * transparency.
     */
    public void addBitmapToCache(Entity entity, Bitmap bitmap, boolean addToDisk){

        String idForCache = entity.getIdForCache();
        if(idForCache != null && bitmap != null){
            listCache.put(idForCache, bitmap);

            if (addToDisk){

                DiskLruCache.Editor editor = null;
                OutputStream out = null;
                try {
                    String md5Key = MD5Utils.encryptToMD5(idForCache);
                    if (mDiskLruCache != null) {
                        if (mDiskLruCache.get(md5Key) != null) {
                            mDiskLruCache.remove(md5Key);
                        }
                        editor = mDiskLruCache.edit(md5Key);
                        out = editor.newOutputStream(0);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        editor.commit();
                        out.close();
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Removes only the memory entry; a disk copy stays.
     */
    public void removeFromBitmapCache(Entity entity){
        if(entity != null){
            String idForCache = entity.getIdForCache();
            listCache.remove(idForCache);
        }
    }

    /**
     * String keys share the memory cache and its byte budget with entity ids, so a key equal to
     * some getIdForCache value replaces that entity's bitmap.
     */
    public void putBitmapToCache(String key, Bitmap bitmap){
        if(listCache != null){
            listCache.put(key, bitmap);
        }
    }

    public Bitmap getBitmapFromCache(String key){
        Bitmap bitmap = null;
        if(listCache != null){
            bitmap = listCache.get(key);
        }
        return bitmap;
    }
    public void removeBitmapToCache(String key){
        if(listCache != null){
            listCache.remove(key);
        }
    }


    /**
     * Get a bitmap from cache using an entity's idForCache
     *
     * @param entity
     * @param addToBitmapCache whether to fall back to the disk cache when the memory cache has no bitmap
     * @return a cached Bitmap or null if there is no that Bitmap in a cache
     */
    public Bitmap getBitmapFromMemoryCache(Entity entity, boolean addToBitmapCache) {

        // Below API 20 this always returns null. A disk hit is decoded but not put back into
        // memory, so each later call with addToBitmapCache decodes it again.
        Bitmap bitmap = null;
        if(android.os.Build.VERSION.SDK_INT  < android.os.Build.VERSION_CODES.KITKAT_WATCH){
            return null;
        }

        if(entity != null){
            String idForCache = entity.getIdForCache();
            bitmap = listCache.get(idForCache);

            if(bitmap == null && addToBitmapCache && mDiskLruCache!=null){

                InputStream inputStream = null;
                try {
                    final DiskLruCache.Snapshot snapshot = mDiskLruCache.get(MD5Utils.encryptToMD5(idForCache));
                    if (snapshot != null) {
                        inputStream = snapshot.getInputStream(0);
                        if (inputStream != null) {
                            // If the snapshot stream is not a FileInputStream, the cast throws
                            // into the catch below and the result stays null.
                            FileDescriptor fd = ((FileInputStream) inputStream).getFD();
                            bitmap = BitmapFactory.decodeFileDescriptor(fd);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }


                    }
                }

            }
            // A bitmap recycled elsewhere counts as a miss and is evicted from memory so it is not
            // handed out again.
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
                removeFromBitmapCache(entity);
            }
        }
        return bitmap;
    }


}
