/*
 * Backs up local tracks, images, a preferences file and an "appInfo" timestamp file to a Dropbox
 * account through the Dropbox v2 SDK, and restores them to the device. Sign-in runs signIn (the
 * OAuth screen), then handleSignInResult, which stores the token in BackUpPreferences and calls
 * initClient; initClient builds the shared client, checks the account, loads the last-backup info
 * and notifies the listener. silentSignIn takes the same path with the stored token. In a backup,
 * prepareForBackup fills the list snapshot, which saveFile and deleteTrackFromCloud search for old
 * copies; finishBackup then deletes remote files outside the current backup set. SDK exceptions
 * are turned into BackupError values by getErrorFromException.
 */
package com.mp3.music.player.invenio.backup.servers;

import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.dropbox.core.DbxDownloader;
import com.dropbox.core.DbxException;
import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.DeleteArg;
import com.dropbox.core.v2.files.DownloadBuilder;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.UploadErrorException;
import com.dropbox.core.v2.files.WriteMode;
import com.dropbox.core.v2.users.FullAccount;
import com.dropbox.core.v2.users.SpaceUsage;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpPreferences;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.utils.MediaStoreUtils;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import org.json.JSONObject;

public class DropBox extends CustomCloudBackUp {

    /**
     * Provider id passed to the base constructor and reported back through
     * listener.onSuccessSignIn.
     */
    public final static int ID = 1;
    /**
     * Prepended to the application package name to form the client identifier given to
     * DbxRequestConfig.
     */
    private final String DROPBOX_PREFFIX = "dropbox/";
    /**
     * Key read from the JSON text of an UploadErrorException's error value.
     */
    private final String ERROR_JSON_REASON = "reason";
    /**
     * Reason value that selects the out-of-space message instead of the generic upload message.
     */
    private final String ERROR_JSON_NOT_ENOUGH_SPACE = "insufficient_space";
    /**
     * Null until initClient runs and set back to null by a successful logOut; isSignInFully
     * reports only whether it is set, and most cloud calls here dereference it.
     */
    private DbxClientV2 client;
    /**
     * Snapshot of every remote file, refilled by prepareForBackup; saveFile and
     * deleteTrackFromCloud search it by path suffix, so it is only as fresh as the last
     * prepareForBackup call.
     */
    private List<FileMetadata> list = new ArrayList<>();
    /**
     * Set only inside the runnable posted by signIn; handleSignInResult uses it to choose between
     * the sign-in error string and an empty message when no token comes back.
     */
    private boolean wasSignInCalled = false;

    DropBox(BackUpHelper h) {
        super(ID, h);
    }

    @Override
    public boolean isSignInBefore() {
        // Only checks for a stored non-empty token; nothing is sent to the server, so an expired
        // token still counts as signed in before.
        String tokenToRetrieve = BackUpPreferences.getInstance().getTokenDropBox();
        return tokenToRetrieve != null && !tokenToRetrieve.isEmpty();
    }

    private void initClient(String accessToken) {

        Utils.logForDebug(LOG_TAG, "init client");

        // The config carries only the client identifier; the access token is given to the client
        // itself on the next line.
        DbxRequestConfig config = DbxRequestConfig.newBuilder(DROPBOX_PREFFIX + RingtoneApplication.getApplicationInstance().getPackageName()).build();

        client = new DbxClientV2(config, accessToken);

        Utils.logForDebug(LOG_TAG, "client " + client);

        try {
            // Blocking network call that proves the token works before anything else is loaded; an
            // InvalidAccessTokenException from it lands in the catch below.
            FullAccount account = client.users().getCurrentAccount();
            if (account != null) {
                Utils.logForDebug(LOG_TAG, "success sign in");
                email = client.users().getCurrentAccount().getEmail();
                // Fills totalFilesCount and lastBackupDate before onSuccessSignIn, so the listener
                // already sees current backup info when it is notified.
                getLastBackedUpInfo();
                listener.onSuccessSignIn(ID);
            } else {
                Utils.logForDebug(LOG_TAG, "failure sign  in");
                //retrieve last active token from preferences
                String tokenToRetrieve = BackUpPreferences.getInstance().getTokenDropBox();
                // An interactive retry is attempted only when a token is stored and an activity
                // exists to host the OAuth screen; otherwise the token is cleared and the failure
                // is reported.
                if (tokenToRetrieve != null && !tokenToRetrieve.isEmpty() && listener.getActivity() != null) {
                    signIn();
                } else {
                    BackUpPreferences.getInstance().setTokenDropBox("");
                    listener.onFailureSignIn(RingtoneApplication.getApplicationInstance().getCustomString(R.string.o_gi_a_nunrmlreodserlcrcoesdt));
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // An invalid token is cleared, so the next silentSignIn cannot reuse it.
            if (ex instanceof InvalidAccessTokenException) {
                BackUpPreferences.getInstance().setTokenDropBox("");
                listener.onFailureSignIn(RingtoneApplication.getApplicationInstance().getCustomString(R.string.o_gi_a_nunrmlreodserlcrcoesdt));
            } else {
                // Any other failure, such as a network error, keeps the stored token so a later
                // silentSignIn can try it again, and passes on the exception message.
                listener.onFailureSignIn(ex.getMessage());
            }
        }
    }

    @Override
    void handleSignInResult() {

        Utils.logForDebug(LOG_TAG, "handle sign in");

        // Returns the token from the OAuth flow that signIn started, or null when that flow did
        // not finish with a token.
        String accessToken = Auth.getOAuth2Token();
        Utils.logForDebug(LOG_TAG, "acc " + (accessToken != null));
        if (accessToken != null) {
            // The token is saved before initClient so that silentSignIn can reuse it later, even
            // if the account check that follows fails for a non-token reason.
            BackUpPreferences.getInstance().setTokenDropBox(accessToken);
            initClient(accessToken);
        } else {
            BackUpPreferences.getInstance().setTokenDropBox("");

            // With no token, a sign-in started by this object reports the sign-in error string,
            // while any other case reports an empty message.
            if (wasSignInCalled) {
                listener.onFailureSignIn(RingtoneApplication.getApplicationInstance().getCustomString(R.string.o_gi_a_nunrmlreodserlcrcoesdt));
            } else {
                listener.onFailureSignIn("");
            }
        }

    }

    @Override
    void signIn() {

        Handler handler1 = new Handler(Looper.getMainLooper());
        // The OAuth start is posted to the main looper, so signIn may be called from any thread;
        // the flag is set only when the runnable actually runs.
        handler1.post(() -> {
            wasSignInCalled = true;
            // The key comes from the dropbox_key string resource with its first three characters
            // removed by substring(3).
            Auth.startOAuth2Authentication(listener.getActivity(),
                    RingtoneApplication.getApplicationInstance().getString(com.mp3.music.player.invenio.R.string.dropbox_key).substring(3));
        });

    }

    @Override
    CustomCloudBackUp.BackupError saveTrackToCloud(LocalTrack track) {

        Utils.logForDebug(LOG_TAG, "save track >>>>>");

        CustomCloudBackUp.BackupError error;
        File file = null;
        // Takes the text after the last slash, for example "/storage/emulated/0/Music/a.mp3" gives
        // "a.mp3"; the remote path is the parent from getParentFromFile plus a separator plus that
        // name.
        String fileName = track.getPath().substring(track.getPath().lastIndexOf("/") + 1);
        // From Android Q on, file stays null and saveFile reads the track through the content
        // resolver instead.
        if (!Utils.isHigherThenQApi())
            file = new File(track.getPath());
        error = saveFile(file, track, getParentFromFile(track.getPath()) + File.separator + fileName, true, track.oldPath);

        return error;
    }

    /**
     * Uploads one item and returns null on success or when there is no client, otherwise a
     * BackupError; hasProgress controls listener progress, and a non-null oldPath removes the copy
     * stored under that earlier path first.
     */
    private CustomCloudBackUp.BackupError saveFile(File file, LocalTrack track, String path, boolean hasProgress, String oldPath) {
        CustomCloudBackUp.BackupError error = null;

        InputStream stream = null;
        try {
            if (client != null) {

                // A leading separator is dropped here and one is added back in uploadBuilder, so
                // the remote path always starts with exactly one, for example "/Music/a.mp3" gives
                // "Music/a.mp3" and then "/Music/a.mp3".
                if (path.startsWith(File.separator))
                    path = path.substring(1);

                // remove the copy stored under the previous path
                if (oldPath != null && !list.isEmpty())
                    for (FileMetadata trackMetadata : list) {
                        // Matching is by lower-cased path suffix and only the first match is
                        // deleted; with an empty snapshot no old copy is found, so
                        // prepareForBackup must run first for this step to have any effect.
                        if (trackMetadata.getPathLower().endsWith(oldPath.toLowerCase())) {
                            client.files().deleteV2(trackMetadata.getPathLower());
                            break;
                        }
                    }

                // Total byte count used as the percentage denominator: the MediaStore size when
                // reading by content URI, otherwise the length of the local file.
                long fileSize = Utils.isHigherThenQApi() && track != null ? track.size : file.length();
                if (Utils.isHigherThenQApi() && track != null)
                    stream = RingtoneApplication.getApplicationInstance().getContentResolver().openInputStream(Utils.getUri(track.getLongId()));
                else
                    stream = new FileInputStream(file);

                // OVERWRITE makes an upload to an existing path replace that remote file instead
                // of creating a renamed copy.
                client.files().uploadBuilder(File.separator + path).withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(stream,

                                new com.dropbox.core.util.IOUtil.ProgressListener() {
                                    @Override
                                    public void onProgress(long l) {
                                        float progressFloat = l;
                                        // The float division keeps fractions, for example
                                        // 2,500,000 bytes sent of 10,000,000 gives 0.25 times 100,
                                        // which is 25.
                                        int percentage = (int) ((progressFloat / fileSize) * 100);
                                        if (hasProgress)
                                            listener.onBackUpProgress(percentage);
                                    }
                                });

                // Reached only after a successful upload; a failure while closing is ignored, so
                // it cannot turn a finished upload into an error.
                if (stream != null)
                    try {
                        stream.close();
                    } catch (Exception ignored) {
                    }

            }
        } catch (Exception ex) {
            // Exceptions from the delete step, from opening the stream and from the upload all
            // become a single BackupError for this item.
            error = getErrorFromException(ex);
            ex.printStackTrace();
        }

        return error;
    }

    /**
     * Sorts an exception into three kinds. Connection-level exceptions give "BIC" with flags true
     * and false. An invalid token gives "INVCRED" and also clears the stored token. Any other
     * exception gives an error carrying its reason or message.
     */
    private BackupError getErrorFromException(Exception ex) {
        BackupError error;
        ex.printStackTrace();
        if (ex instanceof SSLException || ex instanceof SocketTimeoutException || ex instanceof UnknownHostException || ex instanceof ConnectException || ex instanceof NetworkIOException) {
            error = new BackupError("BIC", R.string.nooonecn_cnti, true, false);
        } else if (ex instanceof InvalidAccessTokenException) {
            error = new BackupError("INVCRED", R.string.o_gi_a_nunrmlreodserlcrcoesdt, false, false);
            BackUpPreferences.getInstance().setTokenDropBox("");
        } else {
            String error_string;
            try {
                if (ex instanceof UploadErrorException) {
                    // The error value is parsed as JSON and its "reason" string read; getString
                    // throws when the key is missing, and that failure, like a parse failure,
                    // falls back to the generic message in the catch below.
                    JSONObject jsonError = new JSONObject(((UploadErrorException) ex).errorValue.toString());
                    error_string = jsonError.getString(ERROR_JSON_REASON);
                    // Only the reason "insufficient_space" selects the out-of-space string, and
                    // that branch also sets the last flag to false instead of true.
                    if (error_string == null || !error_string.equals(ERROR_JSON_NOT_ENOUGH_SPACE))
                        error = new CustomCloudBackUp.BackupError(error_string, R.string.neuikuarftcar_bihnodc_pcs_lo_r, false, true);
                    else
                        error = new CustomCloudBackUp.BackupError(error_string, R.string.orreogce_upnt_rech_sl_daunoo, false, false);
                } else {
                    error = new CustomCloudBackUp.BackupError(ex.getMessage(), R.string.neuikuarftcar_bihnodc_pcs_lo_r, false, true);
                }
            } catch (Exception exx) {
                ex.printStackTrace();
                error = new CustomCloudBackUp.BackupError(ex.getMessage(), R.string.neuikuarftcar_bihnodc_pcs_lo_r, false, true);
            }

        }
        return error;
    }

    /**
     * Collects file entries from the root folder only, without recursion, following cursors until
     * the server reports no more pages; a failure part way through returns whatever was gathered.
     */
    private List<FileMetadata> populateListFromDropBox() {

        List<FileMetadata> fileList = new ArrayList<>();
        try {
            // An empty path names the root of the folder the client can reach.
            ListFolderResult result = client.files().listFolder("");
            while (true) {
                for (Metadata metadata : result.getEntries()) {
                    if (metadata instanceof FileMetadata) {
                        fileList.add((FileMetadata) metadata);
                    }
                }

                if (!result.getHasMore()) {
                    break;
                }

                result = client.files().listFolderContinue(result.getCursor());

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return fileList;
    }

    @Override
    long getFreeSpace() {

        // Stays -1 when any call fails, including a null client, so callers can tell "unknown"
        // from a real figure.
        long freeSpace = -1;
        try {
            SpaceUsage spaceUsage = client.users().getSpaceUsage();
            long allocatedSpace = spaceUsage.getAllocation().getIndividualValue().getAllocated();
            long usedSpace = spaceUsage.getUsed();
            // For example, 2,147,483,648 bytes allocated minus 1,073,741,824 used gives
            // 1,073,741,824 free.
            freeSpace = allocatedSpace - usedSpace;

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return freeSpace;
    }

    @Override
    void logOut() {

        try {
            // Local state is reset only after the server revokes the token; when revoking fails,
            // the client and counts stay as they were and the failure message goes to the
            // listener.
            client.auth().tokenRevoke();
            client = null;
            totalFilesCount = 0;
            lastBackupDate = -1;
            listener.onSuccessSignOut();
        } catch (DbxException e) {
            e.printStackTrace();
            listener.onFailureSignOut(e.getMessage());
        }

    }

    @Override
    void silentSignIn() {
        // Uses the same account check and listener callbacks as an interactive sign-in, but with
        // the token already stored in preferences.
        initClient(BackUpPreferences.getInstance().getTokenDropBox());
    }

    /**
     * Lists every remote file, deletes those that match neither a track nor an image in the
     * current backup set, and then always runs the base finishBackup.
     */
    @Override
    public void finishBackup() {

        try {
            List<FileMetadata> listDropBox = new ArrayList<>();

            String cursorString = null;
            try {
                // Paging loop: the first pass starts a recursive listing without deleted entries,
                // and later passes continue from the saved cursor until hasMore is false; a
                // listing error leaves a partial list, and only those entries are considered for
                // deletion.
                while (true) {

                    ListFolderResult result;
                    if (cursorString == null) {
                        result = client.files().listFolderBuilder("")
                                .withRecursive(true).withIncludeDeleted(false).start();
                    } else {
                        result = client.files().listFolderContinue(cursorString);
                    }

                    for (Metadata entry : result.getEntries()) {
                        if (entry instanceof FileMetadata) {
                            listDropBox.add((FileMetadata) entry);
                        }
                    }

                    if (result.getHasMore()) {
                        cursorString = result.getCursor();
                    } else
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!listDropBox.isEmpty()) {
                List<DeleteArg> listToDelete = new ArrayList<>();

                for (FileMetadata metadataFile : listDropBox) {

                    // The app's own timestamp and preferences files are never candidates for
                    // deletion.
                    if (!metadataFile.getPathDisplay().endsWith("appInfo") && !metadataFile.getPathDisplay().contains("invenioPreferences")) {

                        boolean shouldDelete = true;

                        for (LocalTrack song : listener.getListToBackup()) {

                            File file = new File(song.getPath());

                            // A remote file is kept when its lower-cased path ends with the
                            // track's parent part plus a separator plus its file name, so letter
                            // case on either side does not matter.
                            String dir = getParentFromFile(song.getPath()) + File.separator + file.getName();

                            if (metadataFile.getPathLower().endsWith(dir.toLowerCase())) {
                                shouldDelete = false;
                                break;
                            }

                        }


                        if (shouldDelete) {
                            for (BackUpHelper.EntityImage image : listener.getImagesForBackup()) {
                                // The image check joins each image's parent with the remote file's
                                // own name, so a remote file is kept when it sits under the parent
                                // path of any image in the set, whatever its name.
                                String imageDir = getParentFromFile(image.file.getPath()) + File.separator + metadataFile.getName();
                                if (metadataFile.getPathLower().endsWith(imageDir.toLowerCase())) {
                                    shouldDelete = false;
                                    break;
                                }
                            }
                        }

                        if (shouldDelete) {
                            listToDelete.add(new DeleteArg(metadataFile.getPathLower()));
                        }
                    }
                }

                if (!listToDelete.isEmpty())
                    try {
                        // All deletions go in one batch request; if it fails, the error is only
                        // printed and the base finishBackup still runs.
                        client.files().deleteBatch(listToDelete);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.finishBackup();
    }

    @Override
    public BackupError prepareForBackup() {

        // Cleared first so files removed from the cloud since the last backup do not stay in the
        // snapshot.
        list.clear();

        BackupError error = null;

        try {
            String cursorString = null;
            // Same paging as finishBackup; a listing failure is only printed and error is never
            // assigned, so this returns null every time, with list left partial or empty.
            while (true) {

                ListFolderResult result;
                if (cursorString == null) {
                    result = client.files().listFolderBuilder("")
                            .withRecursive(true).withIncludeDeleted(false).start();
                } else {
                    result = client.files().listFolderContinue(cursorString);
                }

                for (Metadata entry : result.getEntries()) {
                    if (entry instanceof FileMetadata) {
                        list.add((FileMetadata) entry);
                    }
                }

                if (result.getHasMore()) {
                    cursorString = result.getCursor();
                } else
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return error;
    }

    @Override
    public BackupError restoreData() {

        // Lists every remote file, then restores each one to the device, either into a file in its
        // target folder or through MediaStore, reporting progress as finished count over total.
        List<FileMetadata> listToDownload = new ArrayList<>();
        BackupError error = null;

        try {
            String cursorString = null;
            while (true) {

                ListFolderResult result;
                if (cursorString == null) {
                    result = client.files().listFolderBuilder("")
                            .withRecursive(true).withIncludeDeleted(false).start();
                } else {
                    result = client.files().listFolderContinue(cursorString);
                }

                for (Metadata entry : result.getEntries()) {
                    if (entry instanceof FileMetadata) {

                        listToDownload.add((FileMetadata) entry);
                    }
                }

                if (result.getHasMore()) {
                    cursorString = result.getCursor();
                } else
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {

            if (!listToDownload.isEmpty()) {

                // The file ids are passed to getCachedRestoreData; an id found in the returned
                // list is downloaded again even when a local file with that name already exists.
                List<String> listIds = new ArrayList<>();
                for (FileMetadata file : listToDownload) {
                    listIds.add(file.getId());
                }

                // The denominator counts every listed file; appInfo is skipped without raising
                // finishedCount, so with 10 files including appInfo the last report reads 9/10.
                final int finalSize = listToDownload.size();

                List<String> listToIgnore = getCachedRestoreData(listIds);

                int finishedCount = 0;

                DataBaseHelper dbh = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());

                File file = null;

                Uri uri = null;

                for (FileMetadata fileMetadata : listToDownload) {

                    if (fileMetadata.getPathDisplay().endsWith("appInfo")) {
                        continue;
                    } else if (fileMetadata.getPathDisplay().endsWith("invenioPreferences")) {
                        DownloadBuilder builder = client.files().downloadBuilder(fileMetadata.getPathLower());
                        DbxDownloader<FileMetadata> downloader2 = builder.start();
                        InputStream inputStream = downloader2.getInputStream();
                        // The preferences file is applied straight from the download stream,
                        // removed from the restore cache and counted as finished, without writing
                        // anything to disk.
                        parsePreferences(inputStream);
                        dbh.removeRowFromCachedRestoreData(fileMetadata.getId());
                        finishedCount++;
                        continue;
                    }

                    // Cutting the name out of the display path leaves the remote folder, for
                    // example "/Music/a.mp3" with name "a.mp3" gives "/Music/"; getPathForTempFile
                    // maps that to a local folder, and null falls back to the default.
                    String parentPath = getPathForTempFile(fileMetadata.getPathDisplay().replace(fileMetadata.getName(), ""));

                    if (parentPath == null)
                        parentPath = getDefaultPathForTempFile();

                    OutputStream os = null;

                    String fileName = fileMetadata.getName();

                    // On Q and above, targets outside the app files dir are written through
                    // MediaStore, and file is reset to null so the later file == null test
                    // selects the MediaStore finishing step.
                    if (Utils.isHigherThenQApi() && !parentPath.contains(RingtoneApplication.getApplicationInstance().getFilesDir().getPath())) {
                        file = null;
                        // The MediaStore URI is kept so that finishUpdate can be called on it once
                        // the download has been written.
                        Pair<Uri, OutputStream> pair = MediaStoreUtils.openMediaStoreStreamForLoadAudioData(parentPath, fileName, 0);
                        os = pair.second;
                        uri = pair.first;
                    } else {
                        if (listToIgnore.contains(fileMetadata.getId()) || !(new File(parentPath, fileName)).exists()) {
                            // The download first goes to a file named after the current time in
                            // milliseconds, and the real file name is handed separately to
                            // finishRestoreFileFromCloud.
                            file = new File(parentPath, System.currentTimeMillis() + "");
                            file.createNewFile();
                            os = new FileOutputStream(file);
                        } else {
                            // A file already present and not forced by the cache list is counted
                            // and reported as complete without downloading it.
                            finishedCount++;
                            listener.onRestoreProgress(100, (int) (((float) finishedCount / finalSize) * 100), finishedCount + File.separator + finalSize);
                            continue;
                        }
                    }


                    DownloadBuilder builder = client.files().downloadBuilder(fileMetadata.getPathLower());
                    DbxDownloader<FileMetadata> downloader2 = builder.start();

                    // The count goes up before the transfer, so progress during the download
                    // already includes this file, for example the third of 8 files reports 0.375
                    // times 100, cast to 37.
                    finishedCount++;

                    // The anonymous listener below needs an effectively final copy of the count.
                    final int finalFinishedCount = finishedCount;

                    downloader2.download(os, new com.dropbox.core.util.IOUtil.ProgressListener() {

                        @Override
                        public void onProgress(long l) {
                            // The first argument is 0 while bytes are arriving and 100 once a file
                            // is done.
                            listener.onRestoreProgress(0, (int) (((float) finalFinishedCount / finalSize) * 100), finalFinishedCount + File.separator + finalSize);
                        }
                    });

                    // file is null only on the MediaStore branch, because that branch resets it on
                    // every pass that uses it.
                    if (Utils.isHigherThenQApi() && file == null) {
                        MediaStoreUtils.finishUpdate(uri);
                        dbh.removeRowFromCachedRestoreData(fileMetadata.getId());
                        listener.onRestoreProgress(100, (int) (((float) finishedCount / finalSize) * 100), finishedCount + File.separator + finalSize);
                    } else
                        finishRestoreFileFromCloud(file, dbh, parentPath, fileName, listToIgnore, fileMetadata.getId(), finishedCount, finalSize);


                }

            }
        } catch (Exception ex) {
            // One failure stops the rest of the restore; files restored before it stay in place,
            // and the exception becomes the returned error.
            ex.printStackTrace();
            error = getErrorFromException(ex);
        }

        return error;
    }

    @Override
    public BackupError savePrefsToCloud() {
        // Uploads the preferences file to the root under a fixed name, with no progress and no old
        // copy to remove.
        return saveFile(createPrefsBackupFile(), null, "invenioPreferences", false, null);
    }

    @Override
    public boolean isSignInFully() {
        // True as soon as initClient has built a client, even if the account check that follows it
        // failed.
        return client != null;
    }

    @Override
    public boolean hasAlreadyBackedUpFiles() {

        try {
            // Reads only the first page of the root folder, without recursion, and returns true at
            // the first file whose display path is not exactly "invenioPreferences"; an empty root
            // or any error gives false.
            ListFolderResult listFolderResult = client.files().listFolderBuilder("").withIncludeDeleted(false).start();
            if (listFolderResult.getEntries().isEmpty())
                return false;

            for (Metadata metadata : listFolderResult.getEntries()) {
                if (metadata instanceof FileMetadata && !metadata.getPathDisplay().equals("invenioPreferences"))
                    return true;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }

    @Override
    public ArrayList<String> getBackedUpList() {

        // Returns a path for every remote file except the preferences file, relative to the public
        // Music folder when it lies under it, or null when nothing was listed or an error
        // occurred.
        List<FileMetadata> listToDownload = new ArrayList<>();

        try {
            String cursorString = null;
            while (true) {

                ListFolderResult result;
                if (cursorString == null) {
                    result = client.files().listFolderBuilder("")
                            .withRecursive(true).withIncludeDeleted(false).start();
                } else {
                    result = client.files().listFolderContinue(cursorString);
                }

                for (Metadata entry : result.getEntries()) {
                    if (entry instanceof FileMetadata) {
                        listToDownload.add((FileMetadata) entry);
                    }
                }

                if (result.getHasMore()) {
                    cursorString = result.getCursor();
                } else
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }


        try {
            if (!listToDownload.isEmpty()) {

                ArrayList<String> givenList = new ArrayList<>();

                for (FileMetadata fileMetadata : listToDownload) {

                    if (fileMetadata.getPathDisplay().endsWith("invenioPreferences"))
                        continue;

                    String parentPath = getPathForTempFile(fileMetadata.getPathDisplay().replace(fileMetadata.getName(), ""));

                    if (parentPath == null)
                        parentPath = getDefaultPathForTempFile();

                    // If the mapped folder were the public Music folder plus "/Rock/", removing
                    // the Music prefix leaves "/Rock/", and adding "a.mp3" gives "/Rock/a.mp3".
                    parentPath = parentPath.replace(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getPath(), "");

                    parentPath += fileMetadata.getName();

                    givenList.add(parentPath);
                }

                return givenList;

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public BackupError saveImageToCloud(File file) {
        // Image paths on the cloud are built the same way as track paths, as the parent part plus
        // a separator plus the file name.
        return saveFile(file, null, getParentFromFile(file.getPath()) + File.separator + file.getName(), true, null);
    }

    @Override
    protected void getLastBackedUpInfo() {
        // Reset first, so a failed listing reports zero files while lastBackupDate keeps its
        // earlier value.
        totalFilesCount = 0;
        try {
            List<FileMetadata> listDropBox = new ArrayList<>();

            String cursorString = null;
            try {
                while (true) {

                    ListFolderResult result;
                    if (cursorString == null) {
                        result = client.files().listFolderBuilder("")
                                .withRecursive(true).withIncludeDeleted(false).start();
                    } else {
                        result = client.files().listFolderContinue(cursorString);
                    }

                    for (Metadata entry : result.getEntries()) {
                        if (entry instanceof FileMetadata) {
                            listDropBox.add((FileMetadata) entry);
                        }
                    }

                    if (result.getHasMore()) {
                        cursorString = result.getCursor();
                    } else
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (!listDropBox.isEmpty()) {

                for (FileMetadata metadataFile : listDropBox) {

                    if (metadataFile.getPathDisplay().endsWith("invenioPreferences"))
                        continue;

                    // appInfo holds the last backup time in milliseconds on its first line; it is
                    // read here instead of being counted.
                    if (metadataFile.getPathDisplay().endsWith("appInfo")) {

                        DownloadBuilder downloadBuilder = client.files().downloadBuilder(metadataFile.getPathLower());

                        InputStream inputStream = downloadBuilder.start().getInputStream();
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                        String last = reader.readLine();
                        try {
                            // A missing or non-numeric line makes parseLong throw, which is caught
                            // and leaves lastBackupDate unchanged.
                            lastBackupDate = Long.parseLong(last);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }


                    } else if (!metadataFile.getPathLower().contains("appfolder"))
                        totalFilesCount += 1;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void saveAppInfoFile(int totalSize) {

        try {
            // Stores the given total and the current time both locally and in a cache file, then
            // uploads that file to the root as "appInfo"; the BackupError returned by the upload
            // is not checked.
            totalFilesCount = totalSize;

            File appInfo = new File(RingtoneApplication.getApplicationInstance().getCacheDir().getPath(), "appInfo");

            if (!appInfo.exists())
                appInfo.createNewFile();

            FileWriter writer = new FileWriter(appInfo);
            lastBackupDate = System.currentTimeMillis();
            writer.write(lastBackupDate + "");
            writer.flush();
            writer.close();

            saveFile(appInfo, null, "appInfo", false, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public void deleteTrackFromCloud(String track) {

        try {
            File file = new File(track);

            String path = getParentFromFile(track) + File.separator + file.getName();

            // Without a snapshot from prepareForBackup nothing can be matched, so the method
            // returns without contacting the server.
            if (list == null || list.isEmpty())
                return;

            for (FileMetadata trackMetaData : list) {
                // Deletes only the first remote file whose lower-cased path ends with the track's
                // parent part plus its name; the snapshot itself is not updated afterwards.
                if (trackMetaData.getPathLower().endsWith(path.toLowerCase())) {
                    client.files().deleteV2(trackMetaData.getPathLower());
                    break;

                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public String getAppPackage() {
        // Android package name of the Dropbox app for this provider.
        return "com.dropbox.android";
    }

    @Override
    public String getCloudHttpAddress() {
        // Web address of the service, returned as a fixed string.
        return "https://www.dropbox.com";
    }

    @Override
    public int getIconDrawableId() {
        return R.drawable.xc_pioobrd;
    }

    @Override
    public int getNameStringId() {
        return R.string.xrbdpoo;
    }

}
