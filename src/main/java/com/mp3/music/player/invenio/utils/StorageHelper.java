/*
 * Defines the shared interface for locating internal and SD card storage and opening a document
 * tree. getInstance returns StorageHelper29 when Utils.isHigherThenQApi reports a newer API and
 * StorageHelper16 otherwise. The non-abstract hooks return neutral defaults: empty strings, null
 * Uris, a zero size and true for the shared-folder flags. Subclasses override these where they
 * apply.
 */
package com.mp3.music.player.invenio.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.NeedPermissionActivity;

public abstract class StorageHelper<T> {
    public static final String EXTERNAL_SDCARD_STORAGE_PATTERN = "externalstorage";
    public static final int EXTERNAL_VOLUME = 2;
    public static final int INTERNAL_VOLUME = 1;
    /**
     * Shared singleton slot that the subclass getInstance methods are expected to fill and that
     * reinitInstance can reset.
     */
    protected static StorageHelper instance;
    public static StorageHelper getInstance() {
        return Utils.isHigherThenQApi() ? StorageHelper29.getInstance() : StorageHelper16.getInstance();
    }
    /**
     * Opens the system folder picker and asks for read, write, persistable and prefix URI grants,
     * so the chosen tree and its children stay reachable after a restart once the grant is
     * persisted. The result arrives in the activity's onActivityResult under request code 3, and
     * the string extras ask the picker to show advanced storage roots and file sizes.
     */
    public void openDocumentTree(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.putExtra("android.content.extra.FANCY", true);
        intent.putExtra("android.content.extra.SHOW_FILESIZE", true);
        activity.startActivityForResult(intent, 3);
    }
    public abstract String getInternalStorageDirectory();
    public abstract String getExternalStorageDirectory();
    public void setSharedInternalStorageDirectory(String str) {}
    public String getSharedInternalStorageDirectory(boolean toCheck) {return "";}
    public void setSharedExternalStorageDirectory(String str) {}
    public String getSharedSdCardDirectory(boolean toCheck) {return "";}
    public abstract boolean isSDCardPresent();
    public abstract boolean isSdCardReadable();
    public abstract boolean isSdCardReadable(boolean canWrite);
    public abstract String getDefaultMusicDirectory();
    public abstract VolumeStorageData getVolumeStorageInfo(int volume);
    public DocumentFile getDefaultMusicDirectory(boolean create){ return null;}
    public abstract String getFullPathFromDocumentTreeUri(Uri uri);
    public void runCheckSdkRootIntent(NeedPermissionActivity activity) {}
    public Uri getInternalStorageUri() {return null;}
    public Uri getExternalStorageUri() {return null;}
    public void reinitUriPermission(){}
    public abstract void reinitInstance();
    public long getAvailableSize(Uri uri){return 0;}
    public void changeSharedInternalStorageDiractoryStatus(boolean value){}
    public boolean isSharedInternEnabled() {return true;}
    public void changeSharedExternalStorageDiractoryStatus(boolean value){}
    public boolean isSharedExternalEnabled() {return true;}

    /**
     * Holds the available and total sizes for one volume; its constructor is package-private, so
     * only classes in this package can create it.
     */
    public static final class VolumeStorageData {
        public long available;
        public long total;

        VolumeStorageData(long available, long total) {
            this.available = available;
            this.total = total;
        }
    }
}
