package com.mp3.music.player.invenio.backup.servers;

import android.app.Activity;

import com.box.androidsdk.content.BoxApiFile;
import com.box.androidsdk.content.BoxApiFolder;
import com.box.androidsdk.content.BoxConfig;
import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.auth.BoxAuthentication;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxEntity;
import com.box.androidsdk.content.models.BoxError;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestBatch;
import com.box.androidsdk.content.requests.BoxRequestUpload;
import com.box.androidsdk.content.requests.BoxRequestsFile;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Backup to the Box cloud storage service
 */
public class Box extends CustomCloudBackUp implements BoxAuthentication.AuthListener {
    public static final int ID = 2;
    private final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
    private final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";

    private String mAppFolderId; // id for appFolder where data is backed up
    private BoxApiFile mFileApi; // box request methods for backup files
    private BoxApiFolder mFolderApi; // box request methods for backup folders
    private final String STORAGE_LIMITED_ERROR = "storage_limit_exceeded"; // box error string identifies storage limited error

    private BoxSession mSession = null;
    private BoxSession mOldSession = null;
    private BoxFolder items; // items from the backup folder in any list
    private final String CUSTOM_FILE_SEPARATOR = "%2f"; // custom path separator before backed up
    private boolean failureSignIn = false; // flag which is true if user did't manage to login

    /**
     * Public constructor
     * @param activity calling activity (not used)
     * @param listener listener on which the next activity will be called
     */
    public Box(Activity activity, BackUpHelper listener) {
        super(ID, listener);
        // BoxConfig fields are static, so they must be set before the session below is created.
        // They apply to every Box session in the process.
        BoxConfig.CLIENT_ID = CLIENT_ID;
        BoxConfig.CLIENT_SECRET = CLIENT_SECRET;
        BoxConfig.IS_LOG_ENABLED = true;
        BoxConfig.IS_DEBUG = true;
        mSession = new BoxSession(RingtoneApplication.getApplicationInstance());
        // Auth errors after login reach the listener callbacks below instead of the SDK's own
        // error screen.
        mSession.suppressAuthErrorUIAfterLogin(true);
        // This object receives onAuthCreated, onAuthFailure, onRefreshed and onLoggedOut for this
        // session.
        mSession.setSessionAuthListener(this);
    }

    /**
     * Method that return resource id of the service name
     * @return name string id
     */
    public int getNameStringId() {
        return R.string.obx;
    }

    /**
     * Method that return resource id of the icon attached to the service
     * @return icon drawable id
     */
    public int getIconDrawableId() {
        return R.drawable.c_ixob;
    }

    /**
     * Public getter for the httpLink
     * @return httpLink
     */
    public String getCloudHttpAddress() {
        return "https://box.com/";
    }

    /**
     * Method which tells whether a user is signed in at the account provider
     * @return true if the session has a user
     */
    public boolean isSignInBefore() {
        // This only checks for a cached user. The API objects may still be null until silentSignIn
        // or onAuthCreated runs.
        return mSession.getUser() != null;
    }

    /**
     * Method that start the log in procedure
     */
    void signIn() {
        // The flag is cleared so that an earlier failed login is not reported again as a
        // credential error on the next upload.
        failureSignIn = false;
        mSession.authenticate(listener.getActivity());
    }

    /**
     * Method that save selected track to the cloud storage
     * @param track track to backup
     * @return return back up error if occurs
     */
    CustomCloudBackUp.BackupError saveTrackToCloud(LocalTrack track) {
        String trackPath = getParentFromFile(track.getPath()) + File.separator +
                track.getPath().substring(track.getPath().lastIndexOf("/") + 1);
        // Box keeps every backed-up file as one item in a flat folder, so the relative path
        // becomes the item name with each separator replaced by "%2f". For example, "Music/Rock"
        // plus "a.mp3" becomes "Music%2fRock%2fa.mp3".
        trackPath = trackPath.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
        // On Android Q and higher the track is read through the content resolver, so no File is
        // passed.
        return saveFileToCloud(Utils.isHigherThenQApi() ? null : new File(track.getPath()), track, trackPath, track.oldPath);
    }

    /**
     * Method that save the preferences backup file to the cloud
     * @return return back up error if occurs
     */
    public CustomCloudBackUp.BackupError savePrefsToCloud() {
        File prefsFile = createPrefsBackupFile();
        return saveFileToCloud(prefsFile, null, "invenioPreferences", null);
    }

    /**
     * Method which return login status - if the service it is ready to be used
     * @return true if the user already log in to the service
     */
    public boolean isSignInFully() {
        // Both API objects are created only after a successful authentication and are set back to
        // null on logout.
        return mFileApi != null && mFolderApi != null;
    }

    /**
     * Method that return the back up status - if some data was previously backed up to the cloud storage
     * @return true if some backup already exists
     */
    public boolean hasAlreadyBackedUpFiles() {
        try {
            // The cached listing is dropped so the answer comes from a fresh request. If
            // prepareForBackup runs, it refills items and the second fetch is skipped.
            items = null;
            if (mAppFolderId == null) {
                prepareForBackup();
            }
            if (items == null) {
                items = mFolderApi.getFolderWithAllItems(mAppFolderId).send();
            }
            return items != null && items.getItemCollection().size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public ArrayList<String> getBackedUpList() {
        try {
            items = null;
            if (mAppFolderId == null) {
                prepareForBackup();
            }
            if (items == null) {
                items = mFolderApi.getFolderWithAllItems(mAppFolderId).send();
            }
            if (items != null && items.getItemCollection().size() > 0) {
                ArrayList<String> list = new ArrayList<>();
                for (BoxItem item : items.getItemCollection()) {
                    // The preferences and app info files are stored in the same folder and are not
                    // tracks, so they are not listed.
                    if (item.getName().equals("invenioPreferences") || item.getName().equals("appInfo")) {
                        continue;
                    }
                    // Item names are turned back into relative paths.
                    list.add(getBackedUpEntry(item.getName().replace(CUSTOM_FILE_SEPARATOR, File.separator)));
                }
                return list;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public BackupError saveImageToCloud(File file) {
        String path = getParentFromFile(file.getPath()) + File.separator +
                file.getName();
        path = path.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
        return saveFileToCloud(file, null, path, null);
    }

    /**
     * Method that access the backed up data on the cloud to fetch cloud last modified date
     * and save it to the specific field for reuse on extern classes
     */
    protected void getLastBackedUpInfo() {
        try {
            // The listing is refreshed on every call. totalFilesCount is recounted from it below.
            items = null;
            if (mAppFolderId == null) {
                prepareForBackup();
            }
            // This guards against prepareForBackup failing and leaving the folder id null.
            if (items == null && mAppFolderId != null) {
                items = mFolderApi.getFolderWithAllItems(mAppFolderId).send();
            }
            totalFilesCount = 0;
            if (items != null && items.getItemCollection().size() > 0) {
                for (BoxItem item : items.getItemCollection()) {
                    if (item.getName().equals("invenioPreferences")) {
                        continue;
                    }
                    // "appInfo" holds a single line with the last backup time in milliseconds, as
                    // written by saveAppInfoFile.
                    if (item.getName().equals("appInfo")) {
                        // A timestamp name keeps this temporary download from colliding with other
                        // cache files.
                        File tempFile = new File(RingtoneApplication.getApplicationInstance().getCacheDir(), String.valueOf(System.currentTimeMillis()));
                        tempFile.createNewFile();
                        mFileApi.getDownloadRequest(tempFile, item.getId()).send();
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(tempFile)));
                        String line = bufferedReader.readLine();
                        try {
                            // If the line cannot be parsed, lastBackupDate keeps its previous
                            // value.
                            lastBackupDate = Long.parseLong(line);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Only real backed-up files are counted. The preferences file, appInfo and
                        // names containing "appfolder" are left out.
                        if (!item.getName().contains("appfolder")) {
                            totalFilesCount++;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method that create the file info on the local cache and upload it to the cloud
     * @param count total files backed up count
     */
    public void saveAppInfoFile(int count) {
        try {
            // The count comes from the caller and is not recounted from the cloud here.
            totalFilesCount = count;
            File appInfo = new File(RingtoneApplication.getApplicationInstance().getCacheDir().getPath(), "appInfo");
            if (!appInfo.exists()) {
                appInfo.createNewFile();
            }
            FileWriter writer = new FileWriter(appInfo);
            lastBackupDate = System.currentTimeMillis();
            writer.write(String.valueOf(lastBackupDate));
            writer.flush();
            writer.close();
            // Uploading under the fixed name "appInfo" makes saveFileToCloud find the existing
            // item and upload a new version instead of a second file.
            saveFileToCloud(appInfo, null, "appInfo", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * method that deletes the file/track from the cloud according the ref. path passed
     * @param absolutePath ref. path to the file on the cloud
     */
    public void deleteTrackFromCloud(String absolutePath) {
        String relativePath = getParentFromFile(absolutePath) + File.separator +
                absolutePath.substring(absolutePath.lastIndexOf("/") + 1);
        String endPath = relativePath.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
        // Matching uses the listing cached by the last refresh. If nothing has been listed yet,
        // nothing is deleted.
        if (items != null && items.getItemCollection().size() > 0) {
            try {
                for (BoxItem item : items.getItemCollection()) {
                    if (item.getName().equals(endPath)) {
                        BoxRequestsFile.DeleteFile deleteFile = mFileApi.getDeleteRequest(item.getId());
                        deleteFile.send();
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method that save file/track to the cloud on real-time
     * @param file file to backup
     * @param track track to backup only in Android Q version
     * @param backUpTrackPath ref. path to the file on the cloud
     * @param oldAbsolutePath old file ref. path to delete from the cloud if the track changed path
     * @return back up error if occurs
     */
    private CustomCloudBackUp.BackupError saveFileToCloud(File file, LocalTrack track, String backUpTrackPath, String oldAbsolutePath) {
        CustomCloudBackUp.BackupError error = null;
        try {
            InputStream inputStream;
            // On Android Q and higher with a track, the media id is used and file may be null.
            // Otherwise file must be non-null.
            if (Utils.isHigherThenQApi() && track != null) {
                inputStream = RingtoneApplication.getApplicationInstance().getContentResolver().openInputStream(Utils.getUri(track.getLongId()));
            } else {
                inputStream = new FileInputStream(file);
            }
            String fileId = null;
            // When an item with the same name already exists, a new version of it is uploaded so
            // the folder never holds two items with one name.
            if (items != null && items.getItemCollection().size() > 0) {
                for (BoxItem item : items.getItemCollection()) {
                    if (item.getName().equals(backUpTrackPath)) {
                        //Get ID of selected stored file
                        Utils.logForDebug(LOG_TAG, "1 " + item.getSize() + "  2 " + (file != null ? file.length() : -1));
                        fileId = item.getId();
                        break;
                    }
                }
            }
            BoxRequestUpload upload = fileId == null ? mFileApi.getUploadRequest(inputStream, backUpTrackPath, mAppFolderId).setFileName(backUpTrackPath) : mFileApi.getUploadNewVersionRequest(inputStream, fileId);
            // The total size used for progress comes from the track on Q, otherwise from the file.
            // For example, 512 bytes of 2048 reports 25.
            final long len = Utils.isHigherThenQApi() && track != null ? track.size : file.length();
            BoxFile uploadedFile = (BoxFile) upload.setProgressListener(new ProgressListener() {
                @Override
                public void onProgressChanged(long numBytes, long totalBytes) {
                    listener.onBackUpProgress((int) (((float) numBytes / len) * 100));
                }
            }).send();
            // A track that changed path is uploaded under its new name first. Its item under the
            // old name is deleted only after that upload succeeds, so a failed upload keeps the
            // old copy.
            if (oldAbsolutePath != null) {
                String oldRelativePath = getParentFromFile(oldAbsolutePath) + File.separator +
                        oldAbsolutePath.substring(oldAbsolutePath.lastIndexOf("/") + 1);
                String oldPath = oldRelativePath.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
                if (items != null && items.getItemCollection().size() > 0) {
                    for (BoxItem item : items.getItemCollection()) {
                        if (item.getName().equals(oldPath)) {
                            Utils.logForDebug(LOG_TAG, "1 " + item.getSize() + "  2 " + (file != null ? file.length() : -1));
                            BoxRequestsFile.DeleteFile deleteFile = mFileApi.getDeleteRequest(item.getId());
                            deleteFile.send();
                            break;
                        }
                    }
                }
            }
            Utils.logForDebug(LOG_TAG, "box file " + uploadedFile.getName());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BoxException e) {
            // Box failures are mapped to a BackupError. A 409 conflict may be retried there as a
            // new version.
            error = getErrorFromException(e, file);
        }
        return error;
    }

    /**
     * Method that maps a Box exception to a back up error
     * @param e backed up exception
     * @param file file which placed conflict
     * @return back up error if occurs
     */
    private CustomCloudBackUp.BackupError getErrorFromException(final BoxException e, final File file) {
        CustomCloudBackUp.BackupError error;
        e.printStackTrace();
        // A failed sign-in takes priority over whatever Box reported. The flag is cleared so the
        // credential error is reported only once.
        if (failureSignIn) {
            error = new CustomCloudBackUp.BackupError("INVCRED", R.string.o_gi_a_nunrmlreodserlcrcoesdt, false, false);
            failureSignIn = false;
            return error;
        }
        BoxError boxError = e.getAsBoxError();
        Utils.logForDebug(LOG_TAG, "error " + boxError + "  " + e.getErrorType());
        if (boxError != null) {
            Utils.logForDebug(LOG_TAG, "error " + boxError.getError() + "   " + boxError.getMessage() + "   " + boxError.getStatus());
            // A full account is reported with its own message.
            if (STORAGE_LIMITED_ERROR.equals(boxError.getCode())) {
                error = new CustomCloudBackUp.BackupError(boxError.getCode(), R.string.orreogce_upnt_rech_sl_daunoo, false, true);
                return error;
            }
            // A name conflict (HTTP 409) with exactly one existing file is resolved by uploading
            // this file as a new version of it. Any other conflict returns no error.
            if (boxError.getStatus() != null && boxError.getStatus() == 409 & file != null) {
                Utils.logForDebug(LOG_TAG, "error " + boxError.getMessage());
                ArrayList<BoxEntity> conflicts = boxError.getContextInfo().getConflicts();
                if (conflicts != null && conflicts.size() == 1 && conflicts.get(0) instanceof BoxFile) {
                    return uploadNewVersion(file, (BoxFile) conflicts.get(0));
                }
                return null;
            } else {
                // A missing item (HTTP 404) is the only Box error built with the first flag set to
                // true.
                if (boxError.getStatus() != null && boxError.getStatus() == 404) {
                    error = new CustomCloudBackUp.BackupError(boxError.getError(), R.string.neuikuarftcar_bihnodc_pcs_lo_r, true, true);
                } else {
                    // A rejected OAuth grant is treated like a failed sign-in.
                    if ("invalid_grant".equalsIgnoreCase(boxError.getError())) {
                        error = new CustomCloudBackUp.BackupError("INVCRED", R.string.o_gi_a_nunrmlreodserlcrcoesdt, false, false);
                    } else {
                        error = new CustomCloudBackUp.BackupError(boxError.getError(), R.string.neuikuarftcar_bihnodc_pcs_lo_r, false, true);
                    }
                }
                return error;
            }
        } else {
            // With no Box error body, a failed token refresh also means the credentials must be
            // renewed.
            if (e instanceof BoxException.RefreshFailure) {
                error = new CustomCloudBackUp.BackupError("INVCRED", R.string.o_gi_a_nunrmlreodserlcrcoesdt, false, false);
                return error;
            } else {
                // Network errors, and SSL failures wrapped as the cause, map to the connection
                // error.
                if (e.getErrorType() == BoxException.ErrorType.NETWORK_ERROR || (e.getCause() != null && e.getCause().toString().contains("SSLException"))) {
                    error = new CustomCloudBackUp.BackupError("BIC", R.string.nooonecn_cnti, true, false);
                    return error;
                }
            }
        }
        // Anything not matched above falls through to a generic backup error carrying the
        // exception message.
        error = new CustomCloudBackUp.BackupError(e.getMessage(), R.string.neuikuarftcar_bihnodc_pcs_lo_r, false, true);
        return error;
    }

    /**
     * Method that uploads a new version of the conflicting file to the cloud
     * @param file file to backup
     * @param boxFile the conflict box file
     * @return backed up error if occurs
     */
    private CustomCloudBackUp.BackupError uploadNewVersion(File file, BoxFile boxFile) {
        CustomCloudBackUp.BackupError error = null;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            BoxRequestsFile.UploadNewVersion uploadRequest = mFileApi.getUploadNewVersionRequest(inputStream, boxFile.getId());
            // Progress is computed against the local file length, as in saveFileToCloud.
            final long len = file.length();
            BoxFile b = uploadRequest.setProgressListener(new ProgressListener() {
                @Override
                public void onProgressChanged(long numBytes, long totalBytes) {
                    Utils.logForDebug(LOG_TAG, "upload new version numbytes " + numBytes + "  total " + totalBytes);
                    listener.onBackUpProgress((int) (((float) numBytes / len) * 100));
                }
            }).send();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (BoxException e) {
            // A null file is passed so that a second conflict cannot trigger another new-version
            // upload.
            error = getErrorFromException(e, null);
        }
        return error;
    }

    /**
     * Method that does the process of log out procedure
     */
    void logOut() {
        mSession.logout();
    }

    /**
     * Method that does the process of silent sign in procedure
     */
    void silentSignIn() {
        failureSignIn = false;
        // The same setup as onAuthCreated is done for a session that already has a user, so no
        // login screen is shown.
        mFolderApi = new BoxApiFolder(mSession);
        mFileApi = new BoxApiFile(mSession);
        // This assumes the session already has a user, as checked by isSignInBefore.
        email = mSession.getUser().getLogin();
        getLastBackedUpInfo();
        listener.onSuccessSignIn(ID);
    }

    /**
     * Method that does the process of preparing for backup procedure creates the backup folder
     */
    public CustomCloudBackUp.BackupError prepareForBackup() {
        CustomCloudBackUp.BackupError error = null;
        try {
            // The folder id is looked up only once per instance and then reused.
            if (mAppFolderId == null) {
                // "0" is the Box id of the account's root folder. The backup folder is found there
                // by the name "Music_Backup".
                for (BoxItem c : mFolderApi.getItemsRequest("0").send()) {
                    if (c.getName().equals("Music_Backup")) {
                        mAppFolderId = c.getId();
                        break;
                    }
                }
                //if first time looking for app folder and it is not found - create new one
                if (mAppFolderId == null) {
                    BoxFolder folder = mFolderApi.getCreateRequest("0", "Music_Backup").send();
                    mAppFolderId = folder.getId();
                }
            }
            // The listing is refreshed each time, even when the folder id was already known.
            items = mFolderApi.getFolderWithAllItems(mAppFolderId).send();
        } catch (BoxException e) {
            error = getErrorFromException(e, null);
        } catch (Exception e) {
            // Failures other than Box exceptions get a separate message.
            error = new CustomCloudBackUp.BackupError(e.getMessage(), R.string.oa_es_tnkfuciipbnhd, false, true);
        }
        return error;
    }

    /**
     * Method that does the process of restore backed up data procedure restore all backup and preferences in the app
     */
    public CustomCloudBackUp.BackupError restoreData() {
        try {
            items = null;
            if (mAppFolderId == null) {
                prepareForBackup();
            }
            if (items == null) {
                items = mFolderApi.getFolderWithAllItems(mAppFolderId).send();
            }
            CustomCloudBackUp.BackupError error = null;
            if (items != null && items.getItemCollection().size() > 0) {
                // The ids of all cloud items are passed on so that cached restore rows can be
                // matched against what is still in the cloud.
                List<String> onCloudIds = new ArrayList<>();
                for (BoxItem item : items.getItemCollection()) {
                    onCloudIds.add(item.getId());
                }
                // len counts every item, including appInfo and the preferences file, so the
                // reported fraction is out of the whole folder.
                final int len = items.getItemCollection().size();
                int doneCount = 0;
                List<String> tracksIdOnDevice = getCachedRestoreData(onCloudIds);
                final DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());
                for (final BoxItem item : items.getItemCollection()) {
                    Utils.logForDebug(LOG_TAG, "items " + item.getName());
                    if (item.getName().equals("appInfo")) {
                        continue;
                    }
                    // Preferences are applied in place and their cached restore row is removed.
                    if (item.getName().equals("invenioPreferences")) {
                        File tempFile = new File(RingtoneApplication.getApplicationInstance().getCacheDir(), "prefs");
                        tempFile.createNewFile();
                        mFileApi.getDownloadRequest(tempFile, item.getId()).send();
                        parsePreferences(new FileInputStream(tempFile));
                        dataBaseHelper.removeRowFromCachedRestoreData(item.getId());
                        doneCount++;
                        continue;
                    }
                    String relativePath = item.getName().replace(CUSTOM_FILE_SEPARATOR, File.separator);
                    String trackName = relativePath.substring(relativePath.lastIndexOf(File.separator) + 1);
                    String parentPath = relativePath.substring(0, relativePath.lastIndexOf(File.separator));
                    String folder = getPathForTempFile(parentPath);
                    if (folder == null) {
                        folder = getDefaultPathForTempFile();
                    }
                    // An item is downloaded when it is still pending in the restore cache or when
                    // no local file with its name exists. Otherwise it is only counted as done.
                    if (tracksIdOnDevice.contains(item.getId()) || !new File(folder, trackName).exists()) {
                        final int finalCount = ++doneCount;
                        // The download goes to a timestamp-named file in the target folder, and
                        // finishRestoreFileFromCloud handles it below Q.
                        final File tmp = new File(folder, String.valueOf(System.currentTimeMillis()));
                        tmp.createNewFile();
                        BoxRequestsFile.DownloadFile request = mFileApi.getDownloadRequest(tmp, item.getId());
                        BoxRequestsFile.DownloadFile downloadRequest = (BoxRequestsFile.DownloadFile) request.setProgressListener(new ProgressListener() {
                            @Override
                            public void onProgressChanged(long numBytes, long totalBytes) {
                                listener.onRestoreProgress(0, (int) (((float) finalCount / len) * 100), finalCount + File.separator + len);
                            }
                        });
                        downloadRequest.send();
                        // On Q and higher the file is left as downloaded and only the cached
                        // restore row is cleared.
                        if (Utils.isHigherThenQApi()) {
                            dataBaseHelper.removeRowFromCachedRestoreData(item.getId());
                            listener.onRestoreProgress(100, (int) (((float) finalCount / len) * 100), finalCount + File.separator + len);
                        } else {
                            finishRestoreFileFromCloud(tmp, dataBaseHelper, folder, trackName, tracksIdOnDevice, item.getId(),
                                    finalCount, len);
                        }
                    } else {
                        final int finalCount = ++doneCount;
                        listener.onRestoreProgress(100, (int) (((float) finalCount / len) * 100), finalCount + File.separator + len);
                    }
                }
            }
            return error;
        } catch (BoxException e) {
            return getErrorFromException(e, null);
        } catch (Exception e) {
            e.printStackTrace();
            return new CustomCloudBackUp.BackupError(e.getMessage(), R.string.oedsoi_s_tthrnnefire, false, true);
        }
    }

    /**
     * Method that does the process of finalizing backup procedure
     */
    public void finishBackup() {
        // The listing is fetched fresh so that deletions match what is currently in the cloud.
        items = null;
        if (mAppFolderId == null) {
            prepareForBackup();
        }
        if (items == null) {
            try {
                items = mFolderApi.getFolderWithAllItems(mAppFolderId).send();
            } catch (BoxException e) {
                e.printStackTrace();
            }
        }
        // If there is no folder or it is empty, there is nothing to prune, and the base class
        // finishing still runs.
        if (mAppFolderId == null || items == null || items.getItemCollection().size() <= 0) {
            super.finishBackup();
            return;
        }
        BoxRequestBatch requestBatch = new BoxRequestBatch();
        ListHolder<LocalTrack> tracks = listener.getListToBackup();
        for (BoxItem item : items.getItemCollection()) {
            // The preferences file and appInfo are never pruned.
            if (!item.getName().equals("invenioPreferences") && !item.getName().equals("appInfo")){
                boolean isToBackup = false;
                Utils.logForDebug(LOG_TAG, "item " + item.getName());
                for (LocalTrack track : tracks) {
                    String trackPath = getParentFromFile(track.getPath()) + File.separator +
                            track.getPath().substring(track.getPath().lastIndexOf("/") + 1);
                    trackPath = trackPath.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
                    if (item.getName().equals(trackPath)) {
                        isToBackup = true;
                        break;
                    }
                }
                // An item is kept if its name matches a track or an image selected for backup,
                // encoded the same way as when it was uploaded.
                if (!isToBackup) {
                    for (BackUpHelper.EntityImage entityImage : listener.getImagesForBackup()) {
                        String path = getParentFromFile(entityImage.file.getPath()) + File.separator +
                                entityImage.file.getName();
                        path = path.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
                        if (item.getName().equals(path)) {
                            isToBackup = true;
                            break;
                        }
                    }
                }
                // Every other item is queued for deletion, so the cloud folder mirrors the current
                // selection.
                if (!isToBackup) {
                    BoxRequestsFile.DeleteFile deleteFile = mFileApi.getDeleteRequest(item.getId());
                    requestBatch.addRequest(deleteFile);
                }
            }
        }
        try {
            // All deletions go out in one batch. A failure is only logged, and the base class
            // finishing still runs.
            requestBatch.send();
        } catch (BoxException e) {
            e.printStackTrace();
        }
        super.finishBackup();
    }

    /**
     * Method that logs the items of the root folder on a background thread
     */
    private void loadRootFolder() {
        // Network calls cannot run on the main thread, so the root listing runs on its own thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    for (BoxItem c : mFolderApi.getItemsRequest("0").send()) {
                        Utils.logForDebug(LOG_TAG, "box " + c.getName() + "   " + c.getDescription());
                    }
                } catch (BoxException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * @param boxAuthenticationInfo new auth data
     * @brief called when oauth data is refreshed
     **/
    public void onRefreshed(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {
        Utils.logForDebug(LOG_TAG, "refreshed");
    }

    /**
     * @param boxAuthenticationInfo auth data
     * @brief callback after initial auth process
     **/
    public void onAuthCreated(BoxAuthentication.BoxAuthenticationInfo boxAuthenticationInfo) {
        Utils.logForDebug(LOG_TAG, "on auth created");
        // API objects are created only once auth succeeds, which makes isSignInFully true.
        mFolderApi = new BoxApiFolder(mSession);
        mFileApi = new BoxApiFile(mSession);
        email = mSession.getUser().getLogin();
        // Backup date and file count are loaded before the listener is told sign-in succeeded.
        getLastBackedUpInfo();
        listener.onSuccessSignIn(ID);
    }

    /**
     * @param boxAuthInfo previous auth info
     * @param e resulting exception
     * @brief callback after auth failure.
     *
     **/
    public void onAuthFailure(BoxAuthentication.BoxAuthenticationInfo boxAuthInfo, Exception e) {
        Utils.logForDebug(LOG_TAG, "FAILURE LOG IN ");
        if (e != null) {
            // The flag makes the next Box error be reported as a credential error.
            failureSignIn = true;
            listener.onFailureSignIn(e.getMessage());
            e.printStackTrace();
        } else {
            // With no exception and no auth info, a previously kept session is restored and
            // treated as a successful sign-in.
            if (boxAuthInfo == null && mOldSession != null) {
                mSession = mOldSession;
                mSession.setSessionAuthListener(this);
                mOldSession = null;
                onAuthCreated(mSession.getAuthInfo());
                return;
            }
            listener.onFailureSignIn("");
        }
    }

    /**
     * @param boxAuthInfo         info previous auth info
     * @param ex resulting exception
     * @brief called after logout of an authenticated user session.
     **/
    public void onLoggedOut(BoxAuthentication.BoxAuthenticationInfo boxAuthInfo, Exception ex) {
        Utils.logForDebug(LOG_TAG, "log out " + ex);
        // Clearing the API objects makes isSignInFully false. lastBackupDate -1 marks that no
        // backup is known.
        mFileApi = null;
        mFolderApi = null;
        totalFilesCount = 0;
        lastBackupDate = -1;
        listener.onSuccessSignOut();
    }

    /**
     * Method which return the additional free space on the cloud
     * @return -1 if no information can be retrieved
     */
    long getFreeSpace() {
        // Box reports no free space here, so -1 is always returned.
        return -1;
    }

    /**
     * Public getter for the service package
     * @return return service package
     */
    public String getAppPackage() {
        return "com.box.android";
    }
}
