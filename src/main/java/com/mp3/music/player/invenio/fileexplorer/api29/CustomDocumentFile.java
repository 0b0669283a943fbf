/*
 * Represents one document reached through a Storage Access Framework tree URI and keeps its name,
 * MIME type, size and modification time in fields, so repeated reads need no new content resolver
 * query. Instances come either from a DocumentFile, whose metadata is read by a query, or from
 * listFiles and the create methods, which pass the metadata in directly. A size or modification
 * time of -1 means not yet known; it is fetched on first read and then cached. Rename, delete and
 * create go through DocumentsContract and report failure as false or null instead of throwing.
 */
package com.mp3.music.player.invenio.fileexplorer.api29;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.ArrayList;

public class CustomDocumentFile {
    private Context mContext;
    private Uri mUri;

    /**
     * Cached parent; it can be null until getParentFile looks it up.
     */
    private CustomDocumentFile parent;
    private String displayName;
    private String mimeType;
    /**
     * In lastModified and size, -1 marks a value not yet fetched; the length and lastModified
     * methods query it on demand.
     */
    private long lastModified;
    private long size;

    public CustomDocumentFile(CustomDocumentFile parent, Context context, String displayName, String mimeType,
                              long size, long lastModified, Uri uri) {
        this.parent = parent;
        this.mContext = context;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.size = size;
        this.lastModified = lastModified;
        this.mUri = uri;

    }

    public CustomDocumentFile(DocumentFile documentFile) {
        this.mUri = documentFile.getUri();
        this.mContext = RingtoneApplication.getApplicationInstance();

        // Parents are wrapped eagerly and recursively, so wrapping one document builds its whole
        // ancestor chain, with one metadata query per level.
        if (documentFile.getParentFile() != null) {
            this.parent = new CustomDocumentFile(documentFile.getParentFile());
        }

        Cursor cursor = null;
        try {
            cursor = mContext.getContentResolver().query(mUri, null, null, null, null);
            // Every row is read and later rows overwrite earlier ones. If the query fails or
            // returns no row, the name and MIME type stay null and the size and time stay 0.
            while (cursor.moveToNext()) {
                this.displayName = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                this.size = cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE));
                this.mimeType = cursor.getString(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
                this.lastModified = cursor.getLong(cursor.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Uri getUri() {
        return mUri;
    }


    public String getName() {
        return displayName;
    }


    public long length() {
        // Only -1 triggers a query; the result, or 0 if the query fails, is stored so that later
        // calls return it directly.
        if (size != -1) {
            return size;
        }
        return size = queryForLong(mContext, mUri, DocumentsContract.Document.COLUMN_SIZE, 0);
    }


    public boolean isFile() {
        // A missing MIME type makes the entry neither a file nor a directory.
        return !"vnd.android.document/directory".equals(mimeType) && !TextUtils.isEmpty(mimeType);
    }


    public boolean isDirectory() {
        return "vnd.android.document/directory".equals(mimeType);
    }


    public boolean delete() {
        try {
            return DocumentsContract.deleteDocument(mContext.getContentResolver(), mUri);
        } catch (Exception ex) {
            return false;
        }
    }


    public CustomDocumentFile[] listFiles() {
        ContentResolver resolver = mContext.getContentResolver();
        // Children are listed through the tree URI using this document's id, so mUri must be a
        // tree-based document URI.
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(mUri, DocumentsContract.getDocumentId(mUri));
        final ArrayList<CustomDocumentFile> results = new ArrayList<CustomDocumentFile>();
        Cursor c = null;
        try {
            c = resolver.query(childrenUri, null, null, null, null);
            while (c.moveToNext()) {
                final String documentId = c.getString(c.getColumnIndex(DocumentsContract.Document.COLUMN_DOCUMENT_ID));

                String name = c.getString(c.getColumnIndex(DocumentsContract.Document.COLUMN_DISPLAY_NAME));
                long size = c.getLong(c.getColumnIndex(DocumentsContract.Document.COLUMN_SIZE));
                String mimeType = c.getString(c.getColumnIndex(DocumentsContract.Document.COLUMN_MIME_TYPE));
                long lastModified = c.getLong(c.getColumnIndex(DocumentsContract.Document.COLUMN_LAST_MODIFIED));

                final Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(mUri, documentId);
                // Each child is built from its cursor row with this instance as parent, so no
                // further query runs per child.
                results.add(new CustomDocumentFile(this, mContext, name, mimeType, size, lastModified, documentUri));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // If the query fails, the entries read so far are returned, possibly none; the array
        // itself is never null.
        return results.toArray(new CustomDocumentFile[0]);
    }


    public boolean renameTo(String displayName) {
        try {
            // The provider may give the renamed document a new URI, so mUri and the name change
            // only when a URI is returned; on null or an exception nothing changes.
            final Uri result = DocumentsContract.renameDocument(mContext.getContentResolver(), mUri, displayName);
            if (result != null) {
                mUri = result;
                this.displayName = displayName;
                return true;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    public CustomDocumentFile createDirectory(String displayName) {
        final String mimeType = "vnd.android.document/directory";
        final Uri result = createFile(mContext, mUri, mimeType, displayName);
        // A new directory gets size and time 0, while createFile passes -1 so those values are
        // queried on first read.
        return (result != null) ? new CustomDocumentFile(this, mContext, displayName, mimeType,
                0, 0, result) : null;
    }


    public CustomDocumentFile createFile(String mimeType, String displayName) {
        final Uri result = createFile(mContext, mUri, mimeType, displayName);
        return (result != null) ? new CustomDocumentFile(this, mContext, displayName, mimeType,
                -1, -1, result) : null;
    }

    private static Uri createFile(Context context, Uri self, String mimeType, String displayName) {
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), self, mimeType, displayName);
        } catch (Exception e) {
            return null;
        }
    }

    public CustomDocumentFile getParentFile() {
        if (parent != null) {
            return parent;
        }
        try {
            // Without a cached parent, the parent is looked up through DocumentFile from the tree
            // URI and then cached, so later calls skip the lookup.
            DocumentFile parentDocFile = DocumentFile.fromTreeUri(mContext, mUri).getParentFile();
            if (parentDocFile != null) {
                this.parent = new CustomDocumentFile(parentDocFile);
                return parent;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public String getType() {
        return mimeType;
    }


    public long lastModified() {
        if (lastModified != -1) {
            return lastModified;
        }
        return lastModified = queryForLong(mContext, mUri, DocumentsContract.Document.COLUMN_LAST_MODIFIED, 0);
    }


    public boolean canWrite() {
        final int mode = Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // The caller must hold a write grant on the URI; after that, the document flags decide.
        if (mContext.checkCallingOrSelfUriPermission(mUri, mode) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        int flags = queryForInt(mContext, mUri, DocumentsContract.Document.COLUMN_FLAGS, 0);

        // Any one of three flags counts as writable: delete support, create support on a
        // directory, or write support.
        if (TextUtils.isEmpty(mimeType)) {
            return false;
        } else if ((flags & DocumentsContract.Document.FLAG_SUPPORTS_DELETE) != 0) {
            return true;
        } else if ("vnd.android.document/directory".equals(mimeType) &&
                (flags & DocumentsContract.Document.FLAG_DIR_SUPPORTS_CREATE) != 0) {
            return true;
        } else if (!TextUtils.isEmpty(mimeType) && (flags & DocumentsContract.Document.FLAG_SUPPORTS_WRITE) != 0) {
            return true;
        } else {
            return false;
        }
    }

    private static int queryForInt(Context context, Uri uri, String columnName, int defaultValue) {
        // Casts the long result to int for integer columns such as the flags.
        return (int) queryForLong(context, uri, columnName, defaultValue);
    }

    private static long queryForLong(Context context, Uri uri, String columnName, long defaultValue) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Only the requested column is projected, so it is read at index 0; no row, a null
            // value or any exception yields defaultValue.
            cursor = resolver.query(uri, new String[]{columnName}, null, null, null);
            if (!cursor.moveToFirst() || cursor.isNull(0)) {
                return defaultValue;
            }
            return cursor.getLong(0);
        } catch (Exception e) {
            return defaultValue;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public CustomDocumentFile findFile(final String name) {
        // Every child is listed on each call and names are compared exactly, case included; the
        // first match wins, and a null name finds nothing.
        final CustomDocumentFile[] files = listFiles();
        for (CustomDocumentFile file : files) {
            if (name != null && name.equals(file.getName())) {
                return file;
            }
        }
        return null;
    }


    public boolean canRead() {
        int mode = Intent.FLAG_GRANT_READ_URI_PERMISSION;
        // A document counts as readable only with a read grant on the URI and a known MIME type.
        if (mContext.checkCallingOrSelfUriPermission(mUri, mode) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return !TextUtils.isEmpty(mimeType);
    }
}
