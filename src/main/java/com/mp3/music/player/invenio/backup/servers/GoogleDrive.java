/*
 * Backs up audio tracks, images, a preferences file and a timestamp file to one "Music_Backup"
 * folder in the user's Google Drive, and restores them to the device. Sign-in goes through the
 * Google sign-in client, and once an account is known a Drive service is built and a background
 * thread loads the last backup info. The cached appFolderId and fileList are shared by most
 * methods: they first resolve the folder with getBackupDirectory, then list its children with
 * populateFileList and match cloud files to local ones by the "folder" app property plus the file
 * name. A backup run starts with prepareForBackup, uploads files and preferences, writes appInfo
 * with saveAppInfoFile, and ends with finishBackup, which deletes files tagged with an older
 * backup version. Drive and network failures are turned into BackupError values by
 * getErrorFromException.
 */
package com.mp3.music.player.invenio.backup.servers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.batch.BatchRequest;
import com.google.api.client.googleapis.batch.json.JsonBatchCallback;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpDownloaderProgressListener;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.googleapis.media.MediaHttpUploaderProgressListener;
import com.google.api.client.http.AbstractInputStreamContent;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveRequest;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.About;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpPreferences;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.utils.MediaStoreUtils;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cloud backup provider registered under ID 0; the inherited email, listener, totalFilesCount and
 * lastBackupDate fields are filled from Drive here.
 */
public class GoogleDrive extends CustomCloudBackUp {
    private final String FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    private final String CUSTOM_SCOPES = "drive";
    /**
     * File listings ask for appProperties and mimeType because matching relies on the "folder"
     * property and counting relies on the MIME type; nextPageToken is needed for paging.
     */
    private final String QUERY_FILE_FIELDS = "nextPageToken, files(id, name, appProperties, mimeType)";
    private final String QUERY_FOLDER_FIELDS = "nextPageToken, files(id, name)";
    /**
     * The trashed and untrashed variants let prepareForBackup tell a live backup folder from a
     * trashed one.
     */
    private final String QUERY_SEARCH_FOLDER_TRASH = "name = 'Music_Backup' and mimeType=" +
            "'" + FOLDER_MIME_TYPE + "'" + " and trashed = true";
    private final String QUERY_SEARCH_FOLDER_NO_TRASH = "name = 'Music_Backup' and mimeType=" +
            "'" + FOLDER_MIME_TYPE + "'" + " and trashed = false";
    /**
     * Has no trashed filter, so getBackupDirectory can also pick up a backup folder that sits in
     * the trash.
     */
    private final String QUERY_SEARCH_FOLDER = "name = 'Music_Backup' and mimeType=" +
            "'" + FOLDER_MIME_TYPE + "'";
    private final String FIELD_STORAGE_QUOTA = "storageQuota";
    /**
     * Closes a quoted folder id, so "'" + id + IN_PARENTS builds the Drive query "'<id>' in
     * parents".
     */
    private final String IN_PARENTS = "' in parents";
    private final String FIELD_ID = "id";
    private final String JSON_MESSAGE = "message";
    private final String JSON_REASON = "reason";
    private final String JSON_ERROR = "errors";
    /**
     * Error reasons compared against errors[0].reason of the Drive error JSON in
     * getErrorFromException.
     */
    private final String BACKEND_ERROR = "backendError";
    private final String RATE_LIMIT_ERROR = "rateLimitExceeded";
    private final String USER_RATE_LIMIT_ERROR = "userRateLimitExceeded";
    private final String STORAGE_QUOTA_EXCEPTION = "storageQuotaExceeded";
    /**
     * One mebibyte; restoreData downloads in chunks of 32 times this, i.e. 33,554,432 bytes.
     */
    private final int DOWNLOAD_CHUNK_SIZE = 1024 * 1024;
    public static final int ID = 0;

    private GoogleSignInClient client;
    private GoogleSignInAccount account;

    /**
     * Null until handleSignInResult(GoogleSignInAccount) builds it and again after a successful
     * logOut; isSignInFully reports exactly this.
     */
    private Drive driveService;
    /**
     * Id of the Drive backup folder; null means it has not been resolved yet or does not exist.
     */
    private String appFolderId;
    /**
     * Cached listing of the backup folder's non-trashed children, used to decide between update
     * and create; several methods set it to null and reload it.
     */
    private List<File> fileList;
    public final static int REQUEST_CODE_SIGN_IN = 1;

    /**
     * Requests email and the DRIVE_FILE scope, and picks up the last signed-in account so
     * isSignInBefore can be true without any UI; the Drive service is only built later by
     * handleSignInResult or silentSignIn.
     */
    GoogleDrive(Activity activity, BackUpHelper listener) {
        super(ID, listener);
        client = GoogleSignIn.getClient(activity,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .build());
        account = GoogleSignIn.getLastSignedInAccount(activity);
        if (account != null) {
            email = account.getEmail();
        }
    }

    @Override
    public boolean isSignInBefore() {
        // True when an account was cached by the system, even before driveService exists.
        return account != null;
    }

    @Override
    void signIn() {
        // The result comes back to the listener's Activity under REQUEST_CODE_SIGN_IN and must
        // then be passed to handleSignInResult(Intent); with no Activity nothing happens.
        Intent signInIntent = client.getSignInIntent();
        if (listener.getActivity() != null) {
            listener.getActivity().startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
        }
    }

    /**
     * Builds an OAuth2 credential for the selected account and a Drive service with it, then runs
     * getLastBackedUpInfo on a new thread, since it makes network calls, and only after that
     * reports success, so the listener already sees the loaded count and date.
     */
    private void handleSignInResult(GoogleSignInAccount googleSignInAccount) {
        account = googleSignInAccount;
        Context context = RingtoneApplication.getApplicationInstance();
        Collection<String> scopes = Collections.singleton(DriveScopes.DRIVE_FILE);
        GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(context, scopes);
        credential.setSelectedAccount(googleSignInAccount.getAccount());

        driveService = new com.google.api.services.drive.Drive.Builder(
                AndroidHttp.newCompatibleTransport(),
                new GsonFactory(),
                credential)
                .setApplicationName(RingtoneApplication.getApplicationInstance().getCustomString(R.string.app_name))
                .build();
        email = googleSignInAccount.getEmail();
        Thread getFirstInfoThread = new Thread(new Runnable() {
            @Override
            public void run() {
                getLastBackedUpInfo();
                listener.onSuccessSignIn(ID);
            }
        });
        getFirstInfoThread.start();
    }

    @Override
    void handleSignInResult(Intent result) {
        GoogleSignIn.getSignedInAccountFromIntent(result)
                .addOnSuccessListener(new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                        handleSignInResult(googleSignInAccount);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        listener.onFailureSignIn(e.getMessage());
                    }
                });
    }

    /**
     * Creates the "Music_Backup" folder with no parents set, asking only for its id; returns null
     * if the call fails.
     */
    private String createBackupDirectory() {
        try {
            File fileMetadata = new File();
            fileMetadata.setName("Music_Backup");
            fileMetadata.setMimeType(FOLDER_MIME_TYPE);

            File file = driveService.files().create(fileMetadata)
                    .setFields(FIELD_ID)
                    .execute();
            return file.getId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    BackupError saveTrackToCloud(LocalTrack track) {
        java.io.File musicFile = new java.io.File(track.getPath());
        return saveFileToCloud(musicFile, track, "audio/*", track.backupChangesStatus, track.oldPath);
    }

    @Override
    public BackupError saveImageToCloud(java.io.File image) {
        return saveFileToCloud(image, null, "image/*", 1, null);
    }

    /**
     * Uploads one file into the backup folder, updating an existing cloud copy when one matches
     * the name and parent folder, else creating a new one; returns null on success or the mapped
     * BackupError.
     */
    private BackupError saveFileToCloud(java.io.File file, LocalTrack track, String mimeType,
                                        int backUpChangesStatus, String oldPath) {
        try {
            if (appFolderId == null) {
                // Creates the backup folder if it cannot be found, since the upload needs a parent
                // id.
                getBackupDirectory(true);
            }
            // On Q and newer, tracks are read through the content resolver by their media id
            // instead of by file path.
            boolean useContentUri = Utils.isHigherThenQApi() && track != null;
            String fileName;
            String fileParentPath = "";
            AbstractInputStreamContent content;
            if (useContentUri) {
                InputStream inputStream = RingtoneApplication.getApplicationInstance().getContentResolver()
                        .openInputStream(Utils.getUri(track.getLongId()));
                // The stream length comes from track.size, which the uploader uses for progress.
                content = new InputStreamContent(mimeType, inputStream).setLength(track.size);
                String path = track.getPath();
                // Example: "/storage/emulated/0/Music/a.mp3" gives fileName "a.mp3" and parent
                // "/storage/emulated/0/Music"; if the internal storage directory is
                // "/storage/emulated/0" the stored folder becomes "/Music".
                fileName = path.substring(path.lastIndexOf("/") + 1);
                fileParentPath = path.substring(0, path.lastIndexOf("/"));
                String internalPath = StorageHelper.getInstance().getInternalStorageDirectory();
                if (fileParentPath.contains(internalPath)) {
                    fileParentPath = fileParentPath.replace(internalPath, "");
                } else {
                    String externalPath = StorageHelper.getInstance().getExternalStorageDirectory();
                    // An empty external path is excluded because every string contains "", which
                    // would make the check always true.
                    if (!externalPath.equals("") && fileParentPath.contains(externalPath)) {
                        fileParentPath = fileParentPath.replace(externalPath, "");
                    } else {
                        // A parent on neither storage root is stored as an empty folder.
                        fileParentPath = "";
                    }
                }
            } else {
                content = new FileContent(mimeType, file);
                fileName = file.getName();
                // Before Q, or for images, the file is read directly and its parent comes from
                // getParentFromFile.
                fileParentPath = getParentFromFile(file.getPath());
            }

            File fileMetadata = new File();
            fileMetadata.setName(fileName);
            fileMetadata.setMimeType(mimeType);
            // backupVersion is later compared in finishBackup, and folder is used for matching and
            // for choosing the restore directory.
            Map<String, String> appProperties = new HashMap<>();
            appProperties.put("backupVersion",
                    BackUpPreferences.getInstance().getBackupVersion());
            appProperties.put("folder", fileParentPath);
            fileMetadata.setAppProperties(appProperties);
            DriveRequest<File> create;
            // A renamed or moved track is looked up in the cloud by its previous location
            if (oldPath != null) {
                // The old path is reduced the same way as the new one; the metadata already holds
                // the new folder, so only the lookup uses the old location while the upload
                // records the new one.
                if (Utils.isHigherThenQApi()) {
                    String path = oldPath;
                    fileName = path.substring(path.lastIndexOf("/") + 1);
                    fileParentPath = path.substring(0, path.lastIndexOf("/"));
                    String internalPath = StorageHelper.getInstance().getInternalStorageDirectory();
                    if (fileParentPath.contains(internalPath)) {
                        fileParentPath = fileParentPath.replace(internalPath, "");
                    } else {
                        String externalPath = StorageHelper.getInstance().getExternalStorageDirectory();
                        if (!externalPath.equals("") && fileParentPath.contains(externalPath)) {
                            fileParentPath = fileParentPath.replace(externalPath, "");
                        } else {
                            fileParentPath = "";
                        }
                    }
                } else {
                    fileName = new java.io.File(oldPath).getName();
                    fileParentPath = getParentFromFile(oldPath);
                }
            }
            // With fileList null, no match is found and a new cloud file is created.
            String foundFileId = findFileInBackupFileList(fileList, fileParentPath, fileName);
            if (foundFileId != null) {
                // Update replaces both metadata and content of the matched cloud file, keeping its
                // id and parent.
                create = driveService.files().update(foundFileId, fileMetadata, content);
            } else {
                create = driveService.files().create(fileMetadata, content);
                fileMetadata.setParents(Collections.singletonList(appFolderId));
            }
            MediaHttpUploader uploader = create.getMediaHttpUploader();
            // Resumable upload in the smallest chunk the uploader allows, so progress callbacks
            // come often.
            uploader.setDirectUploadEnabled(false);
            uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
            AbstractInputStreamContent finalContent = content;
            uploader.setProgressListener(new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    switch (uploader.getUploadState()) {
                        case MEDIA_IN_PROGRESS:
                            try {
                                // Progress is only reported when the content length is non-zero;
                                // any exception from the calculation is logged and ignored.
                                // Example: getProgress 0.42 reports 42.
                                if (finalContent.getLength() != 0) {
                                    int progress = (int) (uploader.getProgress() * 100);
                                    listener.onBackUpProgress(progress);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case MEDIA_COMPLETE:
                            listener.onBackUpProgress(100);
                            break;
                    }
                }
            });
            // Runs the upload synchronously; the returned metadata is not used and success is
            // signalled by returning null.
            File fileFormCloud = create.execute();
            return null;
        } catch (Exception e) {
            return getErrorFromException(e);
        }

    }

    @Override
    public void saveAppInfoFile(int totalFileCount) {
        this.totalFilesCount = totalFileCount;
        try {
            if (appFolderId == null) {
                getBackupDirectory(true);
            }
            Context context = RingtoneApplication.getApplicationInstance();
            String cachePath = context.getCacheDir().getPath();
            java.io.File appInfoFile = new java.io.File(cachePath, "appInfo");
            if (!appInfoFile.exists()) {
                appInfoFile.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(appInfoFile);
            // lastBackupDate changes locally before the upload, so it holds the new time even if
            // the upload then fails.
            lastBackupDate = System.currentTimeMillis();
            fileWriter.write(String.valueOf(lastBackupDate));
            fileWriter.flush();
            fileWriter.close();
            FileContent content = new FileContent("text/plain", appInfoFile);

            File fileMetadata = new File();
            fileMetadata.setName("appInfo");
            fileMetadata.setMimeType("text/plain");
            DriveRequest<File> create = null;
            String fileId = null;
            // Looks up an existing non-trashed text/plain "appInfo" directly inside the backup
            // folder, independent of the cached fileList.
            FileList result = driveService.files().list().setQ("'" + appFolderId + IN_PARENTS +
                    " and mimeType=" + "'" + "text/plain" + "'" +
                    " and trashed = false" +
                    " and name=" + "'" + "appInfo" + "'").execute();

            for (File file : result.getFiles()) {
                if (appInfoFile.getName().equals("appInfo")) {
                    fileId = file.getId();
                    break;
                }
            }
            if (fileId != null) {
                create = driveService.files().update(fileId, fileMetadata, content);
            } else {
                create = driveService.files().create(fileMetadata, content);
                fileMetadata.setParents(Collections.singletonList(appFolderId));
            }
            MediaHttpUploader uploader = create.getMediaHttpUploader();
            // A single request upload, since the file holds one number.
            uploader.setDirectUploadEnabled(true);
            create.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteTrackFromCloud(String path) {
        String fileParentPath;
        try {
            if (fileList == null) {
                if (appFolderId == null) {
                    getBackupDirectory(false);
                }
                if (appFolderId == null) {
                    return;
                }
                fileList = populateFileList(appFolderId);
            }
            // On Q and newer the name and parent are taken from the path string, as in
            // saveFileToCloud.
            String fileName = "";
            // Before Q, the name and parent come from the file and getParentFromFile.
            if (!Utils.isHigherThenQApi()) {
                fileName = new java.io.File(path).getName();
                fileParentPath = getParentFromFile(path);
            } else {
                fileName = path.substring(path.lastIndexOf("/") + 1);
                fileParentPath = path.substring(0, path.lastIndexOf("/"));
                String internalPath = StorageHelper.getInstance().getInternalStorageDirectory();
                if (fileParentPath.contains(internalPath)) {
                    fileParentPath = fileParentPath.replace(internalPath, "");
                } else {
                    String externalPath = StorageHelper.getInstance().getExternalStorageDirectory();
                    if (!externalPath.equals("") && fileParentPath.contains(externalPath)) {
                        fileParentPath = fileParentPath.replace(externalPath, "");
                    } else {
                        fileParentPath = "";
                    }
                }
            }

            // Only the first match is deleted; if none matches nothing happens.
            String foundFileId = findFileInBackupFileList(fileList, fileParentPath, fileName);
            if (foundFileId != null) {
                driveService.files().delete(foundFileId).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void getLastBackedUpInfo() {
        Pair<Long, Integer> result = new Pair<>(0L, 0);
        try {
            if (appFolderId == null) {
                getBackupDirectory(false);
            }
            if (appFolderId != null) {
                fileList = populateFileList(appFolderId);
                // An empty folder leaves totalFilesCount and lastBackupDate unchanged.
                if (!fileList.isEmpty()) {
                    int totalFilesCount = 0;
                    lastBackupDate = 0;
                    for (File file : fileList) {
                        if (file.getName().equals("appInfo")) {
                            // Downloads appInfo's content and reads only its first line.
                            InputStream inputStream = driveService.files().get(file.getId()).executeMedia().getContent();
                            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                            String textLine = reader.readLine();
                            try {
                                // A non-numeric line leaves lastBackupDate at 0.
                                lastBackupDate = Long.parseLong(textLine);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (file.getMimeType().contains("audio")) {
                                totalFilesCount++;
                            }
                        }
                    }
                    this.totalFilesCount = totalFilesCount;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the id of the first cloud file, other than the preferences and appInfo files, that
     * sameFile matches by stored folder and name; null for a null list or no match.
     */
    private String findFileInBackupFileList(List<File> fileList, String fileParentPath, String fileName) {
        if (fileList == null) {
            return null;
        }
        for (File cloudFile : fileList) {
            if (!cloudFile.getName().equals("invenioPreferences") && !cloudFile.getName().equals("appInfo")) {
                try {
                    // A file without appProperties throws here; the exception is logged and that
                    // file is skipped.
                    String cloudFileParentPath = cloudFile.getAppProperties().get("folder");
                    String cloudFileName = cloudFile.getName();
                    if (sameFile(cloudFileParentPath, cloudFileName, fileParentPath, fileName)) {
                        return cloudFile.getId();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Finds the backup folder by name in the first page of results, trashed or not, and creates it
     * only when isAppNeedIt is true; a previously cached appFolderId is kept if nothing is found.
     */
    private void getBackupDirectory(boolean isAppNeedIt) {
        try {
            FileList result = driveService.files().list()
                    .setQ(QUERY_SEARCH_FOLDER).setSpaces("drive").execute();
            for (File file : result.getFiles()) {
                if (file.getName().equals("Music_Backup")) {
                    appFolderId = file.getId();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed search leaves appFolderId null, so a caller that needs the folder gets a new
        // one created.
        if (appFolderId == null && isAppNeedIt) {
            appFolderId = createBackupDirectory();
        }
    }

    @Override
    long getFreeSpace() {
        long totalSpace;
        long totalSpaceUserd;
        long availableSpace;
        try {
            com.google.api.services.drive.Drive.About.Get result = driveService.about().get()
                    .setFields(FIELD_STORAGE_QUOTA);
            About about = result.execute();
            About.StorageQuota storageQuota = about.getStorageQuota();
            totalSpace = storageQuota.getLimit();
            totalSpaceUserd = storageQuota.getUsage();
            availableSpace = totalSpace - totalSpaceUserd;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        return availableSpace;
    }

    @Override
    void logOut() {
        Task<Void> task = client.signOut();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                driveService = null;
                account = null;
                totalFilesCount = 0;
                lastBackupDate = -1;
                listener.onSuccessSignOut();
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                listener.onFailureSignOut(e.getMessage());
            }
        });
    }

    @Override
    void silentSignIn() {
        handleSignInResult(account);
    }

    @Override
    public BackupError prepareForBackup() {
        appFolderId = null;
        try {
            fileList = null;
            String nextPageToken = null;
            do {
                FileList result = driveService.files().list()
                        .setQ(QUERY_SEARCH_FOLDER_NO_TRASH).setSpaces("drive")
                        .setFields(QUERY_FOLDER_FIELDS).setPageToken(nextPageToken).execute();
                for (File file : result.getFiles()) {
                    if (file.getName().equals("Music_Backup")) {
                        appFolderId = file.getId();
                    }
                }
                nextPageToken = result.getNextPageToken();
            } while (nextPageToken != null);
            // A trashed backup folder is removed for good so that a fresh one is used
            if (appFolderId == null) {
                // nextPageToken is null after the first loop ends, so this search starts from the
                // first page.
                do {
                    FileList result = driveService.files().list()
                            .setQ(QUERY_SEARCH_FOLDER_TRASH).setSpaces("drive")
                            .setFields(QUERY_FOLDER_FIELDS).setPageToken(nextPageToken).execute();
                    for (File file : result.getFiles()) {
                        if (file.getName().equals("Music_Backup")) {
                            // appFolderId stays null, so the next upload calls
                            // getBackupDirectory(true), which searches again and creates a folder
                            // if none is found.
                            appFolderId = null;
                            driveService.files().delete(file.getId()).execute();
                        }
                    }
                    nextPageToken = result.getNextPageToken();
                } while (nextPageToken != null);
            }
            if (appFolderId != null) {
                // With no folder, fileList stays null and every upload of this run creates a new
                // file.
                fileList = populateFileList(appFolderId);
            }
            return null;
        } catch (Exception e) {
            return getErrorFromException(e);
        }
    }

    /**
     * Collects every non-trashed child of the folder across all pages; the result is never null,
     * only possibly empty.
     */
    private List<File> populateFileList(String appFolderId) throws Exception {
        List<File> result = new ArrayList<>();
        String nextPageToken = null;
        do {
            FileList list = driveService.files().list()
                    .setQ("'" + appFolderId + IN_PARENTS +
                            " and trashed = false")
                    .setSpaces("drive").setFields(QUERY_FILE_FIELDS)
                    .setPageToken(nextPageToken).execute();
            for (File file : list.getFiles()) {
                result.add(file);
            }
            nextPageToken = list.getNextPageToken();
        } while (nextPageToken != null);
        return result;
    }


    @Override
    public BackupError restoreData() {
        try {
            fileList = null;
            if (appFolderId == null) {
                getBackupDirectory(false);
            }
            if (appFolderId == null) {
                // No backup folder means nothing to restore, reported as an error rather than an
                // empty success.
                return new BackupError("NTR", R.string._ghrotsotene_nroti,
                        false, false);
            }
            fileList = populateFileList(appFolderId);
            BackupError backupError = null;
            int restoredCount = 0;
            DataBaseHelper dbHelper = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());
            if (fileList == null) {
                return new BackupError("NTR", R.string._ghrotsotene_nroti,
                        false, false);
            }
            List<String> fileListIds = new ArrayList<>();
            for (File file : fileList) {
                fileListIds.add(file.getId());
            }
            // Cached restore entries for these ids, consulted below before Q to decide whether a
            // file already on the device is downloaded again.
            List<String> CachedRestoredData = getCachedRestoreData(fileListIds);
            // Declared outside the loop, so a file without appProperties reuses the previous
            // file's path; the default path is only used when no path has been set yet.
            String path = null;
            for (File file : fileList) {
                if (file.getName().equals("appInfo")) {
                    continue;
                }
                if (file.getName().equals("invenioPreferences")) {
                    InputStream inputStream = driveService.files().get(file.getId()).executeMedia().getContent();
                    // Preferences are applied from the downloaded stream and then counted as
                    // restored.
                    parsePreferences(inputStream);
                    dbHelper.removeRowFromCachedRestoreData(file.getId());
                    restoredCount++;
                    continue;
                }

                Map<String, String> filePropertiesInfo = file.getAppProperties();
                try {
                    if (filePropertiesInfo != null) {
                        path = getPathForTempFile(filePropertiesInfo.get("folder"));
                    }
                    if (path == null) {
                        path = getDefaultPathForTempFile();
                    }
                    String finalPath = path;
                    if (Utils.isHigherThenQApi()) {
                        // Opens a new MediaStore entry in the target folder with the cloud name
                        // and returns its URI and output stream.
                        Pair<Uri, ? extends OutputStream> pair = MediaStoreUtils.openMediaStoreStreamForLoadAudioData(finalPath, file.getName(), 0L);
                        Uri uri = pair.first;
                        OutputStream outputStream = pair.second;
                        try {
                            Drive.Files.Get mediaFile = driveService.files().get(file.getId());
                            // The counter rises before downloading, so progress shows this file as
                            // the current one.
                            restoredCount++;
                            MediaHttpDownloader downloader = mediaFile.getMediaHttpDownloader();
                            int finalCount = restoredCount;
                            downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
                                @Override
                                public void progressChanged(MediaHttpDownloader downloader) throws IOException {
                                    switch (downloader.getDownloadState()) {
                                        case MEDIA_COMPLETE:
                                            outputStream.close();
                                            if (uri != null) {
                                                MediaStoreUtils.finishUpdate(uri);
                                            }
                                            dbHelper.removeRowFromCachedRestoreData(file.getId());
                                            // Overall percent is count over total, where the total
                                            // includes appInfo and the preferences file. Example:
                                            // count 3 of 12 gives 25 and the label "3/12".
                                            listener.onRestoreProgress(100,
                                                    (int) ((float) finalCount / fileList.size() * 100)
                                                    , finalCount + "/" + fileList.size());
                                            break;
                                        case MEDIA_IN_PROGRESS:
                                            listener.onRestoreProgress((int) downloader.getProgress() * 100,
                                                    (int) ((float) finalCount / fileList.size() * 100)
                                                    , finalCount + "/" + fileList.size());
                                            break;
                                    }
                                }
                            });
                            downloader.setChunkSize(DOWNLOAD_CHUNK_SIZE * 32);
                            mediaFile.executeMediaAndDownloadTo(outputStream);
                        } catch (IOException e) {
                            backupError = getErrorFromException(e);
                            // Any download failure on Q and newer ends the loop with that error.
                            break;
                        } catch (Exception e) {
                            backupError = getErrorFromException(e);
                            break;
                        }
                    } else {
                        java.io.File tempFile = null;
                        // A file that is not pending restore and already exists locally is skipped
                        if (CachedRestoredData.contains(file.getId())) {
                            // A temp file named by the current milliseconds receives the download,
                            // so a same-named local file is not touched until
                            // finishRestoreFileFromCloud runs.
                            tempFile = new java.io.File(path, String.valueOf(System.currentTimeMillis()));
                            tempFile.createNewFile();
                        } else {
                            if (new java.io.File(path, file.getName()).exists()) {
                                restoredCount++;
                                int progress = (int) ((float) restoredCount / fileList.size() * 100);
                                listener.onRestoreProgress(100, progress
                                        , restoredCount + "/" + fileList.size());
                                continue;
                            } else {
                                tempFile = new java.io.File(path, String.valueOf(System.currentTimeMillis()));
                                tempFile.createNewFile();
                            }

                        }
                        FileOutputStream fileOutputStream = new FileOutputStream(tempFile);
                        try {
                            Drive.Files.Get mediaFile = driveService.files().get(file.getId());
                            restoredCount++;
                            MediaHttpDownloader downloader = mediaFile.getMediaHttpDownloader();
                            int finalCount = restoredCount;
                            java.io.File finalTempFile = tempFile;
                            DataBaseHelper finalDbHelper = dbHelper;
                            downloader.setProgressListener(new MediaHttpDownloaderProgressListener() {
                                @Override
                                public void progressChanged(MediaHttpDownloader downloader) throws IOException {
                                    switch (downloader.getDownloadState()) {
                                        case MEDIA_COMPLETE:
                                            // On completion, the temp file, target folder, cloud
                                            // name, cache list and id go to
                                            // finishRestoreFileFromCloud along with the progress
                                            // numbers.
                                            finishRestoreFileFromCloud(finalTempFile, finalDbHelper, finalPath,
                                                    file.getName(), CachedRestoredData,
                                                    file.getId(), finalCount, fileList.size());
                                            break;
                                        case MEDIA_IN_PROGRESS:
                                            listener.onRestoreProgress((int) downloader.getProgress() * 100,
                                                    (int) ((float) finalCount / fileList.size() * 100)
                                                    , finalCount + "/" + fileList.size());
                                            break;
                                    }
                                }
                            });
                            downloader.setChunkSize(DOWNLOAD_CHUNK_SIZE * 32);
                            mediaFile.executeMediaAndDownloadTo(fileOutputStream);
                        } catch (IOException e) {
                            backupError = getErrorFromException(e);
                            // The partial temp file is removed; the loop then stops through the
                            // backupError check below.
                            tempFile.delete();
                        } catch (Exception e) {
                            backupError = getErrorFromException(e);
                            tempFile.delete();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Failures outside the download itself, such as creating the temp file, abort
                    // the whole restore.
                    return getErrorFromException(e);
                }
                if (backupError != null) {
                    break;
                }
            }
            return backupError;
        } catch (Exception e) {
            return getErrorFromException(e);
        }
    }

    @Override
    public void finishBackup() {
        try {
            fileList = null;
            if (appFolderId == null) {
                getBackupDirectory(false);
            }
            if (appFolderId == null) {
                return;
            }
            fileList = populateFileList(appFolderId);
            if (fileList != null) {
                BatchRequest batch = driveService.batch();
                boolean cleanup = true;
                // Files from older backup versions are deleted
                for (File cloudFile : fileList) {
                    if (cloudFile.getName().equals("invenioPreferences")
                            || cloudFile.getName().equals("appInfo")) {
                        continue;
                    }
                    Map<String, String> appProp = cloudFile.getAppProperties();
                    if (appProp != null) {
                        // A file is deleted when it has no appProperties, no or empty
                        // backupVersion, a non-numeric version, or one numerically lower than the
                        // current one. Example: "3" with current "4" is deleted, "4" is kept.
                        String version = appProp.get("backupVersion");
                        if (version == null) {
                            cleanup = true;
                        } else {
                            try {
                                cleanup = TextUtils.isEmpty(version)
                                        || Long.parseLong(version) < Long.parseLong(
                                        BackUpPreferences.getInstance().getBackupVersion());
                            } catch (Exception exception) {
                                exception.printStackTrace();
                                cleanup = true;
                            }
                        }
                    } else {
                        cleanup = true;
                    }
                    if (cleanup) {
                        // The batch callbacks do nothing, so a failed single delete is neither
                        // retried nor reported.
                        driveService.files().delete(cloudFile.getId()).queue(batch,
                                new JsonBatchCallback<Void>() {
                                    @Override
                                    public void onFailure(GoogleJsonError e,
                                                          HttpHeaders responseHeaders)
                                            throws IOException {

                                    }

                                    @Override
                                    public void onSuccess(Void aVoid,
                                                          HttpHeaders responseHeaders)
                                            throws IOException {

                                    }
                                });
                    }
                }

                // An empty batch is not sent.
                if (batch.size() > 0) {
                    batch.execute();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.finishBackup();
    }

    @Override
    public BackupError savePrefsToCloud() {
        try {
            if (appFolderId == null) {
                getBackupDirectory(true);
            }
            java.io.File prefFile = createPrefsBackupFile();
            FileContent content = new FileContent("text/plain", prefFile);

            File fileMetadata = new File();
            fileMetadata.setName("invenioPreferences");
            fileMetadata.setMimeType("text/plain");

            Map<String, String> appProperties = new HashMap<>();
            appProperties.put("backupVersion",
                    BackUpPreferences.getInstance().getBackupVersion());
            fileMetadata.setAppProperties(appProperties);

            DriveRequest<File> create = null;
            // Depends on fileList loaded by prepareForBackup; when it is null a new preferences
            // file is created.
            String foundFileId = findPrefsInBackupFileList(fileList);
            if (foundFileId != null) {
                create = driveService.files().update(foundFileId, fileMetadata, content);
            } else {
                fileMetadata.setParents(Collections.singletonList(appFolderId));
                create = driveService.files().create(fileMetadata, content);
            }
            MediaHttpUploader uploader = create.getMediaHttpUploader();
            uploader.setDirectUploadEnabled(false);
            uploader.setChunkSize(MediaHttpUploader.MINIMUM_CHUNK_SIZE);
            // The listener only switches on states and reports nothing.
            uploader.setProgressListener(new MediaHttpUploaderProgressListener() {
                @Override
                public void progressChanged(MediaHttpUploader uploader) throws IOException {
                    switch (uploader.getUploadState()) {
                        case INITIATION_STARTED:
                            break;
                        case INITIATION_COMPLETE:
                            break;
                        case MEDIA_IN_PROGRESS:
                            break;
                        case MEDIA_COMPLETE:
                            break;
                        case NOT_STARTED:
                            break;
                    }
                }
            });
            File fileFormCloud = create.execute();
            return null;
        } catch (Exception e) {
            return getErrorFromException(e);
        }
    }

    /**
     * Returns the id of the first cloud file named "invenioPreferences", or null.
     */
    private String findPrefsInBackupFileList(List<File> fileList) {
        if (fileList == null) {
            return null;
        }
        for (File cloudFile : fileList) {
            if (cloudFile.getName().equals("invenioPreferences")) {
                return cloudFile.getId();
            }
        }
        return null;
    }

    /**
     * Network-level failures become a retryable error with no dialog; a FileNotFoundException
     * carries its message and cause; other errors are parsed as Drive JSON errors, with quota and
     * rate-limit reasons handled specially.
     */
    private BackupError getErrorFromException(Exception e) {
        e.printStackTrace();
        if (e instanceof SSLException || e instanceof SocketTimeoutException ||
                e instanceof UnknownHostException || e instanceof ConnectException) {
            return new BackupError("BIC", R.string.nooonecn_cnti, true, false);
        } else if (e instanceof FileNotFoundException) {
            String messageId = e.getMessage();
            String reason = String.valueOf(e.getCause());
            // The exception message is passed where the other branches pass a string resource id.
            return new BackupError(reason, messageId, false, false);
        } else {
            int messageId = R.string.neuikuarftcar_bihnodc_pcs_lo_r;
            String reason = "";
            try {
                // The JSON error body follows the first line of the exception message
                String errorFromDrive = e.getMessage().substring(e.getMessage().indexOf("\n"));
                JSONObject error = new JSONObject(errorFromDrive);
                String message = error.getString(JSON_MESSAGE);
                JSONArray errors = error.getJSONArray(JSON_ERROR);
                reason = errors.getJSONObject(0).getString(JSON_REASON);
                boolean tryAgain = false;
                boolean isDialog = true;
                switch (reason) {
                    case STORAGE_QUOTA_EXCEPTION:
                        messageId = R.string.orreogce_upnt_rech_sl_daunoo;
                        break;
                    case BACKEND_ERROR:
                    case RATE_LIMIT_ERROR:
                    case USER_RATE_LIMIT_ERROR:
                        // Backend and rate-limit errors are marked as worth retrying; other
                        // reasons keep the generic message.
                        tryAgain = true;
                        break;
                    default:
                        break;
                }
                return new BackupError(reason, messageId, tryAgain, isDialog);
            } catch (Exception e1) {
                e.printStackTrace();
                // Unparseable errors keep the generic message, use the raw exception message as
                // the reason and ask for a dialog.
                return new BackupError(e.getMessage(), messageId, false, true);
            }
        }

    }

    @Override
    public int getIconDrawableId() {
        return R.drawable.crevi_id;
    }

    @Override
    public int getNameStringId() {
        return R.string.ogielvde_ogr;
    }

    @Override
    public boolean isSignInFully() {
        // True only after a Drive service has been built, unlike isSignInBefore, which only needs
        // a cached account.
        return driveService != null;
    }

    @Override
    public String getAppPackage() {
        // Package name of the Drive app on the device.
        return "com.google.android.apps.docs";
    }

    @Override
    public String getCloudHttpAddress() {
        return "https://drive.google.com/drive/u/0/my-drive";
    }

    @Override
    public boolean hasAlreadyBackedUpFiles() {
        try {
            getBackupDirectory(false);
            if (appFolderId == null) {
                return false;
            }
            List<File> list = populateFileList(appFolderId);
            if (!list.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public ArrayList<String> getBackedUpList() {
        try {
            fileList = null;
            if (appFolderId == null) {
                getBackupDirectory(false);
            }
            if (appFolderId == null) {
                return null;
            }
            fileList = populateFileList(appFolderId);
            if (fileList != null) {
                ArrayList<String> result = new ArrayList<>();
                String path = null;
                for (File file : fileList) {
                    if (file.getName().equals("invenioPreferences")) {
                        continue;
                    }
                    Map<String, String> filePropertiesInfo = file.getAppProperties();
                    if (filePropertiesInfo != null) {
                        // As in restoreData, a file without appProperties reuses the previous
                        // path, or the default one for the first file.
                        path = getPathForTempFile(filePropertiesInfo.get("folder"));
                    }
                    if (path == null) {
                        path = getDefaultPathForTempFile();
                    }
                    path = path.replace(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_MUSIC).getPath(),
                            "");
                    result.add(path + file.getName());
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
