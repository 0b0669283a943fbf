/*
 * Helpers that resolve content and document Uris to file paths and check whether a folder accepts
 * new files. getPath first rewrites document-provider Uris into a query target, then either reads
 * the data column through the content resolver or takes the path of a file Uri. Any case it cannot
 * resolve yields null.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

public final class Utils {

    public static String getPath(final Context context, final Uri uri)
            throws URISyntaxException {
        // Document Uris exist only from KitKat on, so older versions skip the document handling.
        final boolean needToCheckUri = Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT;
        String selection = null;
        String[] selectionArgs = null;
        // Uri is different in versions after KITKAT (Android 4.4), we need to
        // deal with different Uris.

        Uri targetUri = uri;

        if (needToCheckUri && DocumentsContract.isDocumentUri(context.getApplicationContext(), targetUri)) {
            if (isExternalStorageDocument(targetUri)) {
                final String docId = DocumentsContract.getDocumentId(targetUri);
                final String[] split = docId.split(":", 2);
                // Document id has the form volume:relative path; only primary volume ids are
                // mapped, under primary external storage, and other volumes give null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if (isDownloadsDocument(targetUri)) {
                // Download document ids must be numeric to be appended to the public downloads
                // Uri; non-numeric ids return null.
                final String id = DocumentsContract.getDocumentId(targetUri);
                try {
                    targetUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (final NumberFormatException e) {
                    return null;
                }
            } else if (isMediaDocument(targetUri)) {
                final String docId = DocumentsContract.getDocumentId(targetUri);
                // A media document id such as "audio:42" becomes the audio collection Uri with the
                // selection _id=42; an unknown type keeps the document Uri but still gets the id
                // selection.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    targetUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    targetUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // The first row's data column is returned; a failed query or a missing column is
        // swallowed, and no row gives null.
        if ("content".equalsIgnoreCase(targetUri.getScheme())) {
            final String[] projection = {MediaStore.Files.FileColumns.DATA};
            Cursor cursor;
            try {
                cursor = context.getContentResolver().query(targetUri, projection, selection,
                        selectionArgs, null);
                final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (final Exception e) {
            }
        } else if ("file".equalsIgnoreCase(targetUri.getScheme())) {
            // A file Uri already carries the path, so no query is needed.
            return targetUri.getPath();
        }
        return null;
    }

    private static boolean isExternalStorageDocument(final Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(final Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(final Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * If the path is not an existing directory, it is treated as a file path and the text up to
     * its last slash is used, so /a/b/out.mp3 checks /a/b/. A probe named temp.mp3 is created and
     * deleted there, and only an IOException yields false.
     */
    static boolean pathIsWritable(String path) {
        File check;
        if (!new File(path).isDirectory()) {
            String mDirPath = path.substring(0, path.lastIndexOf("/") + 1);
            check = new File(mDirPath, "temp.mp3");
        } else {
            check = new File(path + "/temp.mp3");
        }

        try {
            check.mkdirs();
            check.createNewFile();
            check.delete();

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri is a root of the external storage documents provider.
     */
    public static boolean checkIsRoot(Uri uri) {
        // A root document path ends with the volume's colon, as in /tree/primary:, and must come
        // from the external storage documents provider.
        return uri.getPath().endsWith(":") && "com.android.externalstorage.documents".equals(uri.getAuthority());
    }
}
