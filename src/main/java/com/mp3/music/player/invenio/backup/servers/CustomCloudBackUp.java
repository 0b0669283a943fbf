/*
 * Abstract base for cloud backup providers. Subclasses supply sign-in, upload, delete and restore
 * for one service. The shared helpers here write preferences to a cache file and parse them back,
 * turn local track paths into relative folder names and turn those back into local folders, and
 * finish each restored file. Relative names drop the internal or external storage root, or, for
 * files under the app's private files directory, drop that directory and add the "appfolder"
 * prefix. A restore list kept in the database lists files still to download, and each finished
 * file removes its row and reports progress to the listener.
 */
package com.mp3.music.player.invenio.backup.servers;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpPreferences;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.StorageHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class CustomCloudBackUp {

    protected final String BACKUP_FOLDER = "Music_Backup";
    protected final String APP_INFO_FILE_NAME = "appInfo";
    protected final String PROPERTY_BACKUP_VERSION = "backupVersion";
    protected final String PROPERTY_FOLDER = "folder";
    protected final String BACKUP_PREFS = "invenioPreferences";
    protected final String PREFS_TEMP_FILE_NAME = "prefs";
    /**
     * Marks paths under the app's private files directory: getParentFromFile adds it and
     * getPathForTempFile strips it to rebuild the local folder.
     */
    protected final String APP_FOLDER_PREFF = "appfolder";
    /**
     * createPrefsBackupFile puts this line between the global and the app sections, and
     * parsePreferences splits on it. The item and key-value delimiters stay inside each restored
     * section string.
     */
    public static final String PREFS_LINE_DELIMITER = "@@@@@@@@@@@@@@@@@@";
    public static final String PREFS_ITEM_DELIMITER = "^_^";
    public static final String PREFS_KEY_VALUE_DELIMITER = "::";




    /**
     * Stays -1 until getBackupDateToStream stores the current time in milliseconds.
     */
    protected long lastBackupDate = -1;
    /**
     * Provider kind from the constructor; no code in this class reads it.
     */
    int KIND = 0;
    protected String email;
    protected int totalFilesCount = 0;


    BackUpHelper listener;
    protected final String LOG_TAG = getClass().getSimpleName();

    CustomCloudBackUp(int kind, BackUpHelper listener) {
        this.KIND = kind;
        this.listener = listener;
    }


    public abstract void saveAppInfoFile(int createOrUpdate);


    abstract void logOut();

    /**
     * Both sign-in result handlers do nothing by default, so only providers that need them
     * override them.
     */
    void handleSignInResult(Intent resultData) {
    }

    void handleSignInResult() {

    }

    public abstract void deleteTrackFromCloud(String trackPath);


    abstract void signIn();

    abstract void silentSignIn();

    abstract long getFreeSpace();

    abstract BackupError saveTrackToCloud(LocalTrack track);

    public abstract boolean isSignInBefore();

    public abstract BackupError prepareForBackup();

    public abstract BackupError saveImageToCloud(File coverFile);

    public abstract BackupError savePrefsToCloud();

    public abstract int getIconDrawableId();

    public abstract String getAppPackage();

    public abstract String getCloudHttpAddress();

    public abstract BackupError restoreData();

    public abstract boolean isSignInFully();

    public abstract boolean hasAlreadyBackedUpFiles();

    public abstract ArrayList<String> getBackedUpList();

    public abstract int getNameStringId();


    protected abstract void getLastBackedUpInfo();

    /**
     * The subclass refreshes its last-backed-up info before the listener is told, so that refresh
     * has run when the listener's finishBackup is called.
     */
    public void finishBackup() {
        getLastBackedUpInfo();
        listener.finishBackup();
    }


    /**
     * Writes "key::value" items joined by "^_^", with global prefs first, then a delimiter line,
     * then app prefs. For example, {a=1, b=true} gives "a::1^_^b::true". Values are written
     * through append(Object), so a null value becomes "null", and item order follows the map's
     * iteration order.
     */
    protected File createPrefsBackupFile() {
        Map<String, ?> globalPrefs = GlobalPreferences.getInstance().convertToMap();
        Map<String, ?> appPrefs = ApplicationPrefrences.getInstance().convertToMap();

        StringBuilder sBuilder = new StringBuilder();
        boolean isFirst = true;
        for (Map.Entry<String, ?> item : globalPrefs.entrySet()) {
            if (!isFirst)
                sBuilder.append(PREFS_ITEM_DELIMITER);

            sBuilder.append(item.getKey()).append(PREFS_KEY_VALUE_DELIMITER).append(item.getValue());

            isFirst = false;
        }

        sBuilder.append("\n").append(PREFS_LINE_DELIMITER).append("\n");

        isFirst = true;
        for (Map.Entry<String, ?> item : appPrefs.entrySet()) {
            if (!isFirst)
                sBuilder.append(PREFS_ITEM_DELIMITER);

            sBuilder.append(item.getKey()).append(PREFS_KEY_VALUE_DELIMITER).append(item.getValue());

            isFirst = false;
        }

        sBuilder.append("\n");


        // Always the same cache file, so each call overwrites the previous one. On IOException the
        // error is only printed and the File is still returned.
        File prefsFile = new File(RingtoneApplication.getApplicationInstance().getCacheDir() + File.separator + PREFS_TEMP_FILE_NAME);
        FileOutputStream os = null;

        try {
            os = new FileOutputStream(prefsFile);
            os.write(sBuilder.toString().getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return prefsFile;
    }


    /**
     * Reverses createPrefsBackupFile: lines up to each delimiter line form one section, joined
     * without newlines. Any exception is printed and nothing more is stored, and the stream is
     * closed in every case.
     */
    protected void parsePreferences(InputStream temPrefs) {

        try {

            BufferedReader reader = new BufferedReader(new InputStreamReader(temPrefs));

            StringBuilder builder = new StringBuilder();
            String line;

            // Holds the global section first and the app section second. If the input has no
            // delimiter, the second slot stays null and that null is stored.
            String[] preffs = new String[2];
            int index = 0;
            while ((line = reader.readLine()) != null) {
                if (line.equals(PREFS_LINE_DELIMITER)) {
                    preffs[index] = builder.toString();
                    index++;
                    builder = new StringBuilder();
                } else
                    builder.append(line);
            }

            // the last section is not followed by a delimiter line
            if (index < preffs.length)
                preffs[index] = builder.toString();


            BackUpPreferences.getInstance().setGlobalRestorePrefs(preffs[0]);
            BackUpPreferences.getInstance().setAppRestorePrefs(preffs[1]);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                temPrefs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The pathname must contain "/", or substring throws. With internal storage
     * "/storage/emulated/0", the path "/storage/emulated/0/Music/Rock/a.mp3" gives "/Music/Rock".
     * A file at filesDir + "/x/a.mp3" gives "appfolder/x". The roots are checked in order
     * internal, external, app, and a parent matching none is returned whole.
     */
    protected String getParentFromFile(String pathname) {
        String intStoragePath = StorageHelper.getInstance().getInternalStorageDirectory();
        String extStoragePath = StorageHelper.getInstance().getExternalStorageDirectory();
        String apP_FOLDER = RingtoneApplication.getApplicationInstance().getFilesDir().getPath();
        int dest = pathname.lastIndexOf("/");
        String parent = pathname.substring(0, dest);

        if (parent.contains(intStoragePath))
            parent = parent.replaceAll(intStoragePath, "");
        else if (extStoragePath != null && !extStoragePath.isEmpty() && parent.contains(extStoragePath))
            parent = parent.replaceAll(extStoragePath, "");
        else if (parent.contains(apP_FOLDER)) {
            parent = parent.replaceAll(apP_FOLDER, "");
            parent = APP_FOLDER_PREFF + parent;
        }
        return parent;
    }

    /**
     * If the database already holds a restore list from an earlier run, it replaces the given
     * list. Otherwise the given list is saved there. Either way the returned list is the one the
     * database tracks.
     */
    protected List<String> getCachedRestoreData(List<String> backUpedFiles) {
        DataBaseHelper helper = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());
        ArrayList<String> cashedFiles = helper.getCachedRestoredData();

        if (cashedFiles != null)
            backUpedFiles = cashedFiles;
        else
            helper.createCachedRestoreData(backUpedFiles);

        return backUpedFiles;
    }

    /**
     * Turns a relative folder from getParentFromFile back into a local folder and creates each
     * level as it goes. For example, "appfolder/x" gives filesDir + "/x/". "/Music/Rock" gives the
     * public Music directory + "/Rock/", because a first segment equal to Music is skipped to
     * avoid "Music/Music". The result always ends with a separator. Empty, "." and ".." segments
     * are dropped, and a null input returns null.
     */
    protected String getPathForTempFile(String downloadFile) {
        if (downloadFile != null) {
            String prevStoragePath = null;
            if (downloadFile.startsWith(APP_FOLDER_PREFF))
                prevStoragePath = RingtoneApplication.getApplicationInstance().getFilesDir().getPath() + "/";
            else
                prevStoragePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath() + File.separator;

            StringBuilder currPathMaker = new StringBuilder(prevStoragePath);

            if (downloadFile.startsWith(APP_FOLDER_PREFF))
                downloadFile = downloadFile.replaceFirst(APP_FOLDER_PREFF, "");

            String[] preffArray = downloadFile.split(File.separator);

            boolean isFirstItem = true;
            for (String pref : preffArray) {
                if (!TextUtils.isEmpty(pref) && !pref.equals(".") && !pref.equals("..")) {

                    // a leading Music folder is already part of the base path
                    boolean isPathRepeat = isFirstItem && pref.equals(Environment.DIRECTORY_MUSIC);

                    if (!isPathRepeat) {
                        currPathMaker.append(pref).append(File.separator);

                        // mkdir makes one level at a time, after its parent. Its result is
                        // ignored, so folders that already exist are fine.
                        File currPrefFolder = new File(currPathMaker.toString());
                        currPrefFolder.mkdir();
                    }

                    isFirstItem = false;
                }
            }

            return currPathMaker.toString();
        }

        return null;
    }

    /**
     * A backed-up track, given by its relative path, as the content screen lists it: its local
     * folder, relative to the public Music directory, followed by its name.
     */
    protected String getBackedUpEntry(String path) {
        // The last separator splits the file name from its parent folder.
        String trackName = path.substring(path.lastIndexOf(File.separator) + 1);
        // The path must contain a separator, or substring throws. Note that getPathForTempFile
        // also creates the folders on disk.
        String parentPath = path.substring(0, path.lastIndexOf(File.separator));
        String folder = getPathForTempFile(parentPath);
        if (folder == null) {
            folder = getDefaultPathForTempFile();
        }
        // For example, "/Music/Rock/a.mp3" gives the folder Music + "/Rock/", which becomes
        // "/Rock/" once the Music path is removed, so the method returns "/Rock/a.mp3".
        folder = folder.replace(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(), "");
        return folder + trackName;
    }

    protected String getDefaultPathForTempFile() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath();
    }

    /**
     * Moves the downloaded temp file to its final name, ignoring the renameTo result. Then removes
     * its row from the restore list so a later getCachedRestoreData no longer lists it.
     */
    protected void finishRestoreFileFromCloud(File tempFile, DataBaseHelper helper, String currentParentPath, String currFileName, List<String> cashedRestoredData, String cashedFileItem, int downloadedFilesCount, int actualFilesCount) {
        File newPath = new File(currentParentPath, currFileName);
        tempFile.renameTo(newPath);

        helper.removeRowFromCachedRestoreData(cashedFileItem);
        if (!newPath.getPath().startsWith(RingtoneApplication.getApplicationInstance().getFilesDir().getPath()))
            MediaScannerConnection.scanFile(RingtoneApplication.getApplicationInstance(), new String[]{newPath.getPath()}, new String[]{"audio/*"}, null);
        // Percent is computed in float. For example, 3 of 12 gives 0.25 * 100 = 25, shown with the
        // label "3/12" because File.separator is "/". The first argument is always 100.
        listener.onRestoreProgress(100, (int) (((float) downloadedFilesCount / actualFilesCount) * 100), downloadedFilesCount + File.separator + actualFilesCount);
    }


    /**
     * A null cached name never matches. Otherwise both the name and the parent folder must be
     * equal, case-sensitively.
     */
    protected boolean sameFile(String fileNameFromCached, String parentPathFromCached, String currFileName, String currentParentPath) {
        if (fileNameFromCached == null)
            return false;

        return (fileNameFromCached.equals(currFileName)) &&
                parentPathFromCached.equals(currentParentPath);

    }

    public String getEmail() {
        return email;
    }

    /**
     * Records the backup time as a side effect and returns it as the bytes of its decimal string.
     */
    protected InputStream getBackupDateToStream() {
        lastBackupDate = System.currentTimeMillis();
        return new ByteArrayInputStream(String.valueOf(lastBackupDate).getBytes());
    }


    /**
     * Result of a backup step. reason holds a short code such as the constants below. One
     * constructor takes a numeric messageId and the other a message string, and the field each one
     * omits keeps its default of 0 or null.
     */
    class BackupError {
        String reason;

        public final static String INVALID_CREDENTIALS = "INVCRED";
        public final static String NOTHING_TO_RESTORE = "NTR";
        public final static String BAD_INTERNET_CONNECTION = "BIC";

        int messageId;
        String message;


        boolean needToRetryRequest;
        boolean sendDebug;

        BackupError(String reason, int messageId, boolean needToRetryRequest, boolean sendDebug) {
            this.reason = reason;
            this.messageId = messageId;
            this.needToRetryRequest = needToRetryRequest;
            this.sendDebug = sendDebug;

        }

        BackupError(String reason, String message, boolean needToRetryRequest, boolean sendDebug) {
            this.reason = reason;
            this.message = message;
            this.needToRetryRequest = needToRetryRequest;
            this.sendDebug = sendDebug;
        }

    }
}
