/*
 * Writes an audio file into the shared media store in two phases. An entry is inserted with
 * IS_PENDING set, its content is written through an output stream, and finishUpdate clears
 * IS_PENDING to publish it. insertAudioToMediastore runs both phases over an input stream. A
 * caller of openMediaStoreStreamForLoadAudioData must close the stream itself and then call
 * finishUpdate.
 */
package com.mp3.music.player.invenio.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes audio into the media store the Android 10 way: a pending entry in a folder of the shared
 * storage, filled through a stream, then published.
 */
public class MediaStoreUtils {

    private static ContentResolver resolver() {
        return RingtoneApplication.getApplicationInstance().getContentResolver();
    }

    /** A new pending audio entry named name in folder (relative to the shared storage), and a stream into it. */
    public static Pair<Uri, OutputStream> openMediaStoreStreamForLoadAudioData(String folder, String name, long durationMs) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.RELATIVE_PATH, folder);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        // The RELATIVE_PATH and IS_PENDING columns exist from API 29 onward.
        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
        Uri uri = resolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        // insert returns null when the provider refuses the values, and that is turned into an
        // unchecked error.
        if (uri == null)
            throw new IllegalStateException("media store refused " + name);
        try {
            return new Pair<>(uri, resolver().openOutputStream(uri));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Publishes a pending entry. */
    public static void finishUpdate(Uri uri) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.IS_PENDING, 0);
        resolver().update(uri, values, null, null);
    }

    /** Copies the stream into a new audio entry and publishes it. */
    public static Uri insertAudioToMediastore(String folder, String name, long durationMs, InputStream input) {
        Pair<Uri, OutputStream> entry = openMediaStoreStreamForLoadAudioData(folder, name, durationMs);
        // Try-with-resources closes both streams before finishUpdate, so the data is flushed
        // before the entry is published. If copying throws, finishUpdate is never reached and the
        // entry stays pending.
        try (InputStream in = input; OutputStream out = entry.second) {
            byte[] buffer = new byte[65536];
            int read;
            // Copies in 64 KiB chunks; read returns -1 at the end of the stream.
            while ((read = in.read(buffer)) > 0)
                out.write(buffer, 0, read);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        finishUpdate(entry.first);
        return entry.first;
    }

    /** The entry's size in bytes and its modification date, or null when it isn't there. */
    public static Pair<Long, Long> getTrackSizeAndModifdiedDate(long id) {
        // The id is the media store's row id, appended to the audio collection URI.
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        try (Cursor cursor = resolver().query(uri,
                new String[]{MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED}, null, null, null)) {
            // The columns come back in projection order: SIZE in bytes and DATE_MODIFIED in
            // seconds since the epoch. A null cursor or a missing row gives null.
            if (cursor != null && cursor.moveToFirst())
                return new Pair<>(cursor.getLong(0), cursor.getLong(1));
        }
        return null;
    }
}
