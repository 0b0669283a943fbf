/*
 * Backs up music tracks, images, a preferences file and an appInfo timestamp file to a
 * Music_Backup folder on OneDrive through the OneDrive SDK, and restores them. Sign-in runs
 * authenticator login, then client build, then a drive request that fills email and starts
 * getLastBackedUpInfo; the resulting oneDriveClient is the shared state every cloud call reads.
 * Each local path becomes one flat file name by dropping a leading separator and swapping the
 * other separators for CUSTOM_FILE_SEPARATOR, which restore reverses. prepareForBackup and
 * restoreData block their caller on this object's monitor until a login callback fires, and
 * prepareForBackup fills items for later lookups.
 */
package com.mp3.music.player.invenio.backup.servers;

import android.app.Activity;
import android.net.Uri;
import android.util.Pair;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.utils.MediaStoreUtils;
import com.mp3.music.player.invenio.utils.Utils;
import com.onedrive.sdk.authentication.AuthorizationInterceptor;
import com.onedrive.sdk.authentication.IAccountInfo;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.concurrency.IProgressCallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.ChunkedUploadSessionDescriptor;
import com.onedrive.sdk.extensions.Drive;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.ISearchCollectionPage;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.options.Option;
import com.onedrive.sdk.options.QueryOption;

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
import java.util.Collections;
import java.util.List;

import javax.net.ssl.SSLException;

public class OneDrive extends CustomCloudBackUp {


    @Override
    public int getNameStringId() {
        return R.string.v_nreioed;
    }

    @Override
    public int getIconDrawableId() {
        return R.drawable._reivoendic;
    }

    @Override
    public String getCloudHttpAddress() {
        return "https://onedrive.live.com/";
    }

    /**
     * Passed to the base constructor and reported to the listener in onSuccessSignIn.
     */
    public static final int ID = 3;


    /**
     * Set when a client build succeeds and cleared by every sign-in failure callback and by a
     * successful logout; isSignInBefore and isSignInFully read only this field.
     */
    private IOneDriveClient oneDriveClient;
    /**
     * Built together with the authenticator in getMsaAuthenticator, so it stays null until that
     * method has run once.
     */
    private IClientConfig oneDriveConfig;
    /**
     * 320 * 1024 * 2 = 655360 bytes per upload chunk; a 1,500,000-byte file goes up as two full
     * chunks and a last one of 189,280 bytes.
     */
    private final int chunkSize = 320 * 1024 * 2;
    /**
     * Sent with every upload so an existing item with the same name is overwritten instead of
     * producing a renamed copy.
     */
    private final Option uploadOptions = new QueryOption("@name.conflictBehavior", "replace");

    /**
     * Retry count handed to the chunked uploader on each upload.
     */
    private final int maxRetry = 5;

    /**
     * Files, not folders, found by the Music_Backup search and filled by getBackupFolderList; it
     * stays null until prepareForBackup has run, which the old-name check in saveFileToCloud tests
     * for.
     */
    private ArrayList<Item> items;

    // Stands in for path separators in cloud file names
    private final String CUSTOM_FILE_SEPARATOR = "2f";
    /**
     * Created lazily and set back to null after each finished sign-in attempt, so the next call
     * builds a fresh authenticator and a fresh oneDriveConfig.
     */
    private MSAAuthenticator msaAuthenticator;

    /**
     * The activity argument is not stored; login screens use listener.getActivity() instead.
     */
    public OneDrive(Activity activity, BackUpHelper backUpHelper) {
        super(ID, backUpHelper);

        msaAuthenticator = null;
    }

    /**
     * Creates the authenticator with the appfolder and readwrite scopes and, in the same step,
     * builds oneDriveConfig from it. The inner getMsaAuthenticator call returns the instance
     * already assigned, so it does not recurse further. Code that reads oneDriveConfig has to call
     * this method first.
     */
    private MSAAuthenticator getMsaAuthenticator() {
        if (msaAuthenticator == null) {
            msaAuthenticator = new MSAAuthenticator() {
                @Override
                public String[] getScopes() {
                    String[] scopes = {"onedrive.appfolder", "onedrive.readwrite"};
                    return scopes;
                }

                @Override
                public String getClientId() {
                    return "YOUR_ONEDRIVE_CLIENT_ID";
                }
            };
            oneDriveConfig = DefaultClientConfig.createWithAuthenticator(getMsaAuthenticator());
        }
        return msaAuthenticator;
    }

    /** Sign-in, silent sign-in and sign-out each start from an initialised authenticator. */
    private void initMsaAuthenticator() {
        // The receiver getMsaAuthenticator() is evaluated before the arguments, so oneDriveConfig
        // is set before its getters run. The HTTP provider wraps an AuthorizationInterceptor over
        // the same authenticator, so its requests carry that authenticator's tokens.
        getMsaAuthenticator().init(
                oneDriveConfig.getExecutors(),
                new CustomHttpProvider(
                        oneDriveConfig.getSerializer(),
                        new AuthorizationInterceptor(getMsaAuthenticator(), oneDriveConfig.getLogger()),
                        oneDriveConfig.getExecutors(),
                        oneDriveConfig.getLogger()),
                listener.getActivity(),
                oneDriveConfig.getLogger());
    }

    /**
     * This and isSignInFully test only for a built client, so they always agree.
     */
    @Override
    public boolean isSignInBefore() {
        return oneDriveClient != null;
    }

    /**
     * Interactive sign-in chain: login with the activity, build the client, then fetch the drive
     * to read the owner name. Only a successful drive fetch triggers getLastBackedUpInfo, which in
     * turn reports onSuccessSignIn; each of the three failures clears the client and authenticator
     * and reports onFailureSignIn with the exception message.
     */
    @Override
    void signIn() {
        Utils.logForDebug(LOG_TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>> LOGIN");

        initMsaAuthenticator();
        getMsaAuthenticator().login(null, new ICallback<IAccountInfo>() {
            @Override
            public void success(IAccountInfo iAccountInfo) {
                Utils.logForDebug(LOG_TAG, " login ");

                new OneDriveClient.Builder()
                        .authenticator(getMsaAuthenticator())
                        .httpProvider(new CustomHttpProvider(
                                oneDriveConfig.getSerializer(),
                                new AuthorizationInterceptor(getMsaAuthenticator(), oneDriveConfig.getLogger()),
                                oneDriveConfig.getExecutors(),
                                oneDriveConfig.getLogger()
                        ))
                        .fromConfig(oneDriveConfig)
                        .loginAndBuildClient(listener.getActivity(), new ICallback<IOneDriveClient>() {
                            @Override
                            public void success(IOneDriveClient iOneDriveClient) {
                                Utils.logForDebug(LOG_TAG, "SUCCESS");
                                // The client is stored before the drive request, so isSignInBefore
                                // already reports true while the owner lookup is in flight; the
                                // drive failure callback clears it again.
                                oneDriveClient = iOneDriveClient;
                                (oneDriveClient).getDrive().buildRequest().get(new ICallback<Drive>() {
                                    @Override
                                    public void success(Drive drive) {
                                        // email receives the owner's display name.
                                        email = drive.owner.user.displayName;
                                        getLastBackedUpInfo();
                                        // Dropping the authenticator here makes later calls such
                                        // as prepareForBackup, restoreData and logOut build a new
                                        // one with a new oneDriveConfig.
                                        msaAuthenticator = null;
                                    }

                                    @Override
                                    public void failure(ClientException e) {
                                        Utils.logForDebug(LOG_TAG, "FAILURE " + e.getMessage());
                                        oneDriveClient = null;
                                        msaAuthenticator = null;
                                        listener.onFailureSignIn(e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void failure(ClientException e) {
                                Utils.logForDebug(LOG_TAG, "FAILURE " + e.getMessage());
                                oneDriveClient = null;
                                msaAuthenticator = null;
                                listener.onFailureSignIn(e.getMessage());
                            }
                        });
            }

            @Override
            public void failure(ClientException e) {
                Utils.logForDebug(LOG_TAG, "FAILURE " + e.getMessage());
                oneDriveClient = null;
                msaAuthenticator = null;
                listener.onFailureSignIn(e.getMessage());
            }
        });
    }

    /**
     * Flattens the track path into one cloud name and uploads it. On Android Q and above no File
     * is passed, and saveFileToCloud reads the bytes through the content resolver instead; oldPath
     * lets the upload also remove the copy stored under the track's previous name.
     */
    @Override
    CustomCloudBackUp.BackupError saveTrackToCloud(LocalTrack localTrack) {
        String name = localTrack.getPath().substring(localTrack.getPath().lastIndexOf("/") + 1);
        String filename = getParentFromFile(localTrack.getPath()) + File.separator + name;
        // replaceFirst and replaceAll take regular expressions; File.separator is "/" on Android,
        // which matches literally. Example: if getParentFromFile gives "/Rock" for a track named
        // a.mp3, filename goes from "/Rock/a.mp3" to "Rock/a.mp3", then every "/" becomes
        // CUSTOM_FILE_SEPARATOR.
        if (filename.startsWith(File.separator))
            filename = filename.replaceFirst(File.separator, "");
        filename = filename.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
        return saveFileToCloud(Utils.isHigherThenQApi() ? null : new File(localTrack.getPath()), localTrack, filename, localTrack.oldPath);
    }

    /**
     * Uploads one stream to Music_Backup/name under the drive root through a chunked upload
     * session and returns null on success or a BackupError on failure; without a client it does
     * nothing and returns null. file is read only when the Q-and-above branch is not taken, so a
     * null file works only with a non-null localTrack on those versions.
     */
    private CustomCloudBackUp.BackupError saveFileToCloud(File file, LocalTrack localTrack, String name, String oldPath) {
        CustomCloudBackUp.BackupError error = null;
        try {
            if (oneDriveClient != null) {
                long size;
                InputStream fis;
                if (Utils.isHigherThenQApi() && localTrack != null) {
                    fis = RingtoneApplication.getApplicationInstance().getContentResolver().openInputStream(Utils.getUri(localTrack.getLongId()));
                    // Size comes from the track record, since the content-resolver stream offers
                    // no length to query.
                    size = localTrack.size;
                } else {

                    size = file.length();
                    fis = new FileInputStream(file);

                }
                // Single-element array so the anonymous callback can record a failure that the
                // enclosing method rethrows after upload returns.
                final ClientException[] uploadFailure = {null};
                IProgressCallback<Item> callback = new IProgressCallback<Item>() {
                    @Override
                    public void progress(final long current, final long max) {
                        Utils.logForDebug(LOG_TAG, "progress " + current + "  " + max);
                        // Percent from bytes sent: 327680 of 655360 gives 0.5 * 100 = 50. The
                        // float cast keeps the division from truncating to 0.
                        listener.onBackUpProgress((int) ((current / (float) max) * 100));
                    }

                    @Override
                    public void success(Item item) {

                    }

                    @Override
                    public void failure(ClientException ex) {
                        uploadFailure[0] = ex;
                    }
                };

                // Creates the upload session for Music_Backup/name, then sends the stream in
                // chunkSize pieces with up to maxRetry retries and the replace option. The size is
                // cast to int for the provider.
                oneDriveClient.getDrive().getRoot().getItemWithPath("Music_Backup" + File.separator + name).getCreateSession(new ChunkedUploadSessionDescriptor()).buildRequest().post()
                        .createUploadProvider(oneDriveClient, fis, (int) (size), Item.class)
                        .upload(Collections.singletonList(uploadOptions), callback, chunkSize, maxRetry);
                // The stream is closed on this path only; if the upload throws first, control goes
                // straight to the catch blocks.
                fis.close();
                // A failure reported through the callback is rethrown so it reaches the generic
                // catch and becomes a BackupError.
                if (uploadFailure[0] != null)
                    throw uploadFailure[0];
                // Only after a successful upload, and only when prepareForBackup has listed the
                // cloud files, is the copy under the old name removed; the old name is flattened
                // the same way as the new one.
                if (oldPath != null && items != null && items.size() > 0) {
                    String oldPathTemp = getParentFromFile(oldPath);
                    String oldNameTemp = oldPath.substring(oldPath.lastIndexOf("/") + 1);
                    String oldfileName = oldPathTemp + File.separator + oldNameTemp;
                    if (oldfileName.startsWith(File.separator))
                        oldfileName = oldfileName.replaceFirst(File.separator, "");
                    oldfileName = oldfileName.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
                    // Deletes the first listed item whose name matches; items is not updated, so
                    // the deleted entry stays in the list.
                    for (Item item : items) {
                        if (item.name.equals(oldfileName)) {
                            oneDriveClient.getDrive().getItems(item.id).buildRequest().delete();
                            break;
                        }
                    }
                }

            }
        } catch (SSLException | SocketTimeoutException | ConnectException | UnknownHostException e) {
            // The network exception group maps to the fixed code "BIC" with the third flag true;
            // every other exception carries its own message with that flag false.
            error = new BackupError("BIC", R.string.nooonecn_cnti, true, false);
        } catch (Exception e) {
            error = new BackupError(e.getMessage(), R.string.sororot_irftee_nerr, false, false);
        }

        return error;
    }

    /**
     * On success clears the client and resets the counters, with -1 as lastBackupDate; on failure
     * the client stays, so the account still counts as signed in.
     */
    @Override
    void logOut() {
        initMsaAuthenticator();
        getMsaAuthenticator().logout(new ICallback<Void>() {
            @Override
            public void success(Void aVoid) {
                listener.onSuccessSignOut();
                oneDriveClient = null;
                totalFilesCount = 0;
                lastBackupDate = -1L;
                Utils.logForDebug(LOG_TAG, "success logout ");
            }

            @Override
            public void failure(ClientException e) {
                listener.onFailureSignOut(e.getMessage());
                Utils.logForDebug(LOG_TAG, "fails logout ");
            }
        });

    }

    /**
     * Same chain as signIn, but loginSilent and loginAndBuildClient get no activity, so no
     * interactive screen is involved; success and failure handling mirror signIn.
     */
    @Override
    void silentSignIn() {
        Utils.logForDebug(LOG_TAG, "silent " + Thread.currentThread().getName());
        initMsaAuthenticator();
        getMsaAuthenticator().loginSilent(new ICallback<IAccountInfo>() {
            @Override
            public void success(IAccountInfo iAccountInfo) {
                Utils.logForDebug(LOG_TAG, "success 1 " + Thread.currentThread().getName());
                new OneDriveClient.Builder()
                        .fromConfig(oneDriveConfig)
                        .httpProvider(new CustomHttpProvider(
                                oneDriveConfig.getSerializer(),
                                new AuthorizationInterceptor(getMsaAuthenticator(), oneDriveConfig.getLogger()),
                                oneDriveConfig.getExecutors(),
                                oneDriveConfig.getLogger())
                        )
                        .loginAndBuildClient(null, new ICallback<IOneDriveClient>() {
                            @Override
                            public void success(IOneDriveClient iOneDriveClient) {
                                Utils.logForDebug(LOG_TAG, "success 11 " + Thread.currentThread().getName());
                                oneDriveClient = iOneDriveClient;
                                (oneDriveClient).getDrive().buildRequest().get(new ICallback<Drive>() {
                                    @Override
                                    public void success(Drive drive) {
                                        Utils.logForDebug(LOG_TAG, "success 12 " + Thread.currentThread().getName());
                                        email = drive.owner.user.displayName;
                                        getLastBackedUpInfo();
                                        msaAuthenticator = null;
                                    }

                                    @Override
                                    public void failure(ClientException e) {
                                        oneDriveClient = null;
                                        msaAuthenticator = null;
                                        listener.onFailureSignIn(e.getMessage());
                                    }
                                });
                            }

                            @Override
                            public void failure(ClientException e) {
                                oneDriveClient = null;
                                msaAuthenticator = null;
                                listener.onFailureSignIn(e.getMessage());
                            }
                        });
                // Logged as soon as loginAndBuildClient returns, which can be before its callbacks
                // have run.
                Utils.logForDebug(LOG_TAG, "success 2 " + Thread.currentThread().getName());
            }

            @Override
            public void failure(ClientException e) {
                oneDriveClient = null;
                msaAuthenticator = null;
                listener.onFailureSignIn(e.getMessage());
            }
        });
    }

    /**
     * Makes sure a client exists, then lists the cloud files into items, returning null when ready
     * or a BackupError when login or listing fails. With no client it starts an interactive build
     * and waits on this object's monitor until a callback sets loginDone.
     */
    @Override
    public BackupError prepareForBackup() {
        // One-element arrays let the callbacks, which run later and possibly on another thread,
        // hand their results back to this method.
        final BackupError[] error = {null};
        final boolean[] loginDone = {false};
        try {
            if (oneDriveClient == null) {
                new OneDriveClient.Builder()
                        .fromConfig(oneDriveConfig)
                        .httpProvider(new CustomHttpProvider(
                                oneDriveConfig.getSerializer(),
                                new AuthorizationInterceptor(getMsaAuthenticator(), oneDriveConfig.getLogger()),
                                oneDriveConfig.getExecutors(),
                                oneDriveConfig.getLogger())
                        )
                        .loginAndBuildClient(listener.getActivity(), new ICallback<IOneDriveClient>() {
                            @Override
                            public void success(IOneDriveClient iOneDriveClient) {
                                oneDriveClient = iOneDriveClient;
                                // The listing runs inside the success callback before the waiting
                                // thread is woken, so items is filled by the time prepareForBackup
                                // returns.
                                getBackupFolderList();
                                msaAuthenticator = null;
                                // Setting the flag and notifying under the monitor the caller
                                // waits on means a callback that finishes before the caller
                                // reaches wait is not missed: the while loop sees the flag and
                                // never waits.
                                synchronized (OneDrive.this) {
                                    loginDone[0] = true;
                                    OneDrive.this.notify();
                                }
                            }

                            @Override
                            public void failure(ClientException e) {
                                Utils.logForDebug(LOG_TAG, "FAILURE " + e.getMessage());
                                oneDriveClient = null;
                                msaAuthenticator = null;
                                error[0] = new BackupError(e.getMessage(), R.string.abipkrert__runoocf, false, false);
                                synchronized (OneDrive.this) {
                                    loginDone[0] = true;
                                    OneDrive.this.notify();
                                }

                            }
                        });

                // The loop rechecks the flag after every wake-up, so only a callback ends the
                // wait; an InterruptedException from wait lands in the catch below.
                synchronized (this) {
                    while (!loginDone[0])
                        wait();
                }
            } else
                getBackupFolderList();
        } catch (Exception e) {
            error[0] = new BackupError(e.getMessage(), R.string.abipkrert__runoocf, false, false);
        }

        return error[0];
    }

    /**
     * Walks all pages of the Music_Backup search and keeps the entries that are files, replacing
     * items with a new list; a null first page leaves items as it was.
     */
    private void getBackupFolderList() {

        ISearchCollectionPage itemsPage = oneDriveClient.getDrive().getRoot().getSearch("Music_Backup").buildRequest().get();
        if (itemsPage != null) {
            items = new ArrayList<>();
            do {


                List<Item> itemsList = itemsPage.getCurrentPage();
                for (Item item : itemsList) {
                    if (item.file != null)
                        items.add(item);
                }

                // Stops when there is no further page; otherwise fetches the next page
                // synchronously.
                if (itemsPage.getNextPage() == null)
                    break;
                itemsPage = itemsPage.getNextPage().buildRequest().get();

            } while (itemsPage != null);
        }


    }

    /**
     * Ensures a client, waiting as prepareForBackup does, lists the backed-up files, applies the
     * preferences file and downloads each track to a local target derived from its flat name.
     * Returns null when done, or a BackupError for the first exception, which ends the whole
     * restore.
     */
    @Override
    public BackupError restoreData() {
        OutputStream fos = null;
        ArrayList<String> filesToRestoreIds;
        File tempFile;
        Uri fileToUri = null;
        final boolean[] loginDone = {false};
        try {
            // Unlike prepareForBackup, the failure callback here only clears state and wakes the
            // caller, so the search below then throws on the null client and the generic catch
            // builds the error.
            if (oneDriveClient == null) {
                new OneDriveClient.Builder()
                        .fromConfig(oneDriveConfig)
                        .httpProvider(new CustomHttpProvider(
                                oneDriveConfig.getSerializer(),
                                new AuthorizationInterceptor(getMsaAuthenticator(), oneDriveConfig.getLogger()),
                                oneDriveConfig.getExecutors(),
                                oneDriveConfig.getLogger())
                        )
                        .loginAndBuildClient(listener.getActivity(), new ICallback<IOneDriveClient>() {
                            @Override
                            public void success(IOneDriveClient iOneDriveClient) {
                                oneDriveClient = iOneDriveClient;
                                msaAuthenticator = null;
                                synchronized (OneDrive.this) {
                                    loginDone[0] = true;
                                    OneDrive.this.notify();
                                }
                            }

                            @Override
                            public void failure(ClientException e) {
                                Utils.logForDebug(LOG_TAG, "FAILURE " + e.getMessage());
                                oneDriveClient = null;
                                msaAuthenticator = null;
                                synchronized (OneDrive.this) {
                                    loginDone[0] = true;
                                    OneDrive.this.notify();
                                }
                            }
                        });

                synchronized (this) {
                    while (!loginDone[0])
                        wait();
                }
            }

            // Same paging as getBackupFolderList, but the items and their ids are collected
            // locally; the ids go to getCachedRestoreData.
            ISearchCollectionPage itemsPage = oneDriveClient.getDrive().getRoot().getSearch("Music_Backup").buildRequest().get();
            if (itemsPage != null) {

                filesToRestoreIds = new ArrayList<>();
                ArrayList<Item> itemsToRestore = new ArrayList<>();
                do {

                    List<Item> itemsList = itemsPage.getCurrentPage();
                    for (Item item : itemsList) {
                        if (item.file != null) {
                            itemsToRestore.add(item);
                            filesToRestoreIds.add(item.id);
                        }
                    }
                    if (itemsPage.getNextPage() == null)
                        break;
                    itemsPage = itemsPage.getNextPage().buildRequest().get();

                } while (itemsPage != null);

                // Below Q, items whose id is in this list are downloaded again even when the
                // target file already exists.
                List<String> cachedList = getCachedRestoreData(filesToRestoreIds);
                DataBaseHelper db = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());

                int progress = 0;
                tempFile = null;
                for (Item item : itemsToRestore) {

                    // The timestamp file is skipped without counting; the preferences file is
                    // parsed through parsePreferences instead of being written to disk, and its
                    // cached row removed.
                    if (item.name.equals("appInfo"))
                        continue;

                    Utils.logForDebug(LOG_TAG, "items " + item.name + "  " + item.id);
                    if (item.name.equals("invenioPreferences")) {
                        InputStream fis = oneDriveClient.getDrive().getItems(item.id).getContent().buildRequest().get();
                        parsePreferences(fis);
                        db.removeRowFromCachedRestoreData(item.id);
                        progress++;
                        continue;
                    }
                    // Reverses the flattening: a flat name that unflattens to "Rock/a.mp3" gives
                    // fileName "a.mp3" and oldParent "Rock".
                    String filename = item.name.replace(CUSTOM_FILE_SEPARATOR, File.separator);
                    String fileName = filename.substring(filename.lastIndexOf(File.separator) + 1);
                    String oldParent = filename.substring(0, filename.lastIndexOf(File.separator));


                    // getPathForTempFile picks the folder from oldParent; a null result falls back
                    // to getDefaultPathForTempFile.
                    String defaultPath = getPathForTempFile(oldParent);
                    if (defaultPath == null) defaultPath = getDefaultPathForTempFile();
                    Utils.logForDebug(LOG_TAG, "filename " + fileName);
                    for (String string : cachedList) {
                        Utils.logForDebug(LOG_TAG, "cache " + string);
                    }
                    // On Q and above every track is written through a MediaStore stream; below Q a
                    // track is downloaded only when it is listed as cached or absent on disk.
                    if (Utils.isHigherThenQApi()) {
                        Pair<Uri, OutputStream> fileData = MediaStoreUtils.openMediaStoreStreamForLoadAudioData(defaultPath, fileName, 0);
                        fileToUri = fileData.first;
                        fos = fileData.second;
                    } else if (cachedList.contains(item.id) || !new File(defaultPath, fileName).exists()) {

                        // Below Q the data goes to a file named with the current time in
                        // milliseconds inside the target folder, and finishRestoreFileFromCloud
                        // later receives it together with the final name.
                        tempFile = new File(defaultPath, String.valueOf(System.currentTimeMillis()));
                        Utils.logForDebug(LOG_TAG, "temp " + tempFile);
                        //noinspection ResultOfMethodCallIgnored
                        tempFile.createNewFile();
                        fos = new FileOutputStream(tempFile);

                    } else {
                        // An already present track is counted without downloading; at progress 3
                        // of 10 this reports 30 and the text "3/10", since File.separator is "/".
                        progress++;
                        listener.onRestoreProgress(100, (int) ((progress / (float) itemsToRestore.size()) * 100), progress + File.separator + itemsToRestore.size());
                        continue;
                    }
                    // progress counts every handled item except appInfo, so after the loop it
                    // equals itemsToRestore.size() minus the appInfo entries.
                    progress++;

                    InputStream fis = oneDriveClient.getDrive().getItems(item.id).getContent().buildRequest().get();

                    try {
                        // Copies in 4096-byte blocks until read returns -1; the finally closes
                        // both streams even when a read or write throws, and a failure closing the
                        // input is swallowed.
                        byte[] bufferData = new byte[4096];
                        int read;
                        while ((read = fis.read(bufferData)) != -1)
                            fos.write(bufferData, 0, read);

                        fos.flush();

                    } finally {
                        try {
                            fis.close();
                        } catch (Exception ignored2) {
                        }
                        fos.close();
                    }

                    // fileToUri is assigned only on Q and above, so below Q the temp file is
                    // always handed to finishRestoreFileFromCloud.
                    if (Utils.isHigherThenQApi() && fileToUri != null) {
                        MediaStoreUtils.finishUpdate(fileToUri);
                        db.removeRowFromCachedRestoreData(item.id);
                    } else

                        finishRestoreFileFromCloud(tempFile, db, defaultPath, fileName, cachedList, item.id, progress, itemsToRestore.size());

                    Utils.logForDebug(LOG_TAG, "next Iterator");
                }

            }

        } catch (SSLException | SocketTimeoutException | ConnectException | UnknownHostException e) {
            return new BackupError("BIC", R.string.nooonecn_cnti, true, false);
        } catch (Exception e) {
            return new BackupError(e.getMessage(), R.string.sororot_irftee_nerr, false, false);

        }
        return null;
    }

    /**
     * Deletes every cloud file whose name matches no track in listener.getListToBackup(), keeping
     * the folder entry, the preferences file and appInfo, then runs the base finishBackup. Any
     * exception is printed, and the base step still runs.
     */
    @Override
    public void finishBackup() {
        try {
            ISearchCollectionPage itemsPage = oneDriveClient.getDrive().getRoot().getSearch("Music_Backup").buildRequest().get();
            if (itemsPage != null) {
                do {


                    List<Item> itemsList = itemsPage.getCurrentPage();
                    for (Item item : itemsList) {
                        if (!item.name.equalsIgnoreCase("Music_Backup") && !item.name.equalsIgnoreCase("invenioPreferences") && !item.name.equalsIgnoreCase("appInfo")) {
                            boolean needToRemove = true;
                            // Each cloud item is compared with every track, so the work grows with
                            // items times tracks; track names are flattened as in
                            // saveTrackToCloud.
                            for (LocalTrack track : listener.getListToBackup()) {
                                File f = new File(track.getPath());
                                String filename = getParentFromFile(track.getPath()) + File.separator + f.getName();
                                if (filename.startsWith(File.separator))
                                    filename = filename.replaceFirst(File.separator, "");
                                filename = filename.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
                                if (item.name.equals(filename)) {
                                    needToRemove = false;
                                    break;
                                }


                            }
                            if (needToRemove) {
                                Utils.logForDebug(LOG_TAG, "delete " + item.name);
                                oneDriveClient.getDrive().getItems(item.id).buildRequest().delete();
                            }

                        }
                    }
                } while (itemsPage != null && itemsPage.getNextPage() != null && (itemsPage = itemsPage.getNextPage().buildRequest().get()) != null);
                // itemsPage becomes null only when a next-page request returns null; when
                // getNextPage is null the loop ends without logging.
                if (itemsPage == null)
                    Utils.logForDebug(LOG_TAG, "no next page");


            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.finishBackup();
    }

    /**
     * Uploads the file from createPrefsBackupFile under the fixed name invenioPreferences, with no
     * track and no old name to remove.
     */
    @Override
    public BackupError savePrefsToCloud() {
        return saveFileToCloud(createPrefsBackupFile(), null, "invenioPreferences", null);
    }

    @Override
    public String getAppPackage() {
        return "com.microsoft.skydrive";
    }

    @Override
    public boolean isSignInFully() {
        return oneDriveClient != null;
    }


    /**
     * Examines only the first page of the search; any entry other than the folder and the
     * preferences file counts, appInfo included. Without a client the call throws and the catch
     * leads to false.
     */
    @Override
    public boolean hasAlreadyBackedUpFiles() {
        try {
            ISearchCollectionPage itemsPage = oneDriveClient.getDrive().getRoot().getSearch("Music_Backup").buildRequest().get();
            if (itemsPage != null) {
                List<Item> itemsList = itemsPage.getCurrentPage();
                for (Item item : itemsList) {
                    if (!item.name.equalsIgnoreCase("Music_Backup") && !item.name.equalsIgnoreCase("invenioPreferences"))
                        return true;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public BackupError saveImageToCloud(File imageFile) {
        String filename = getParentFromFile(imageFile.getPath()) + File.separator + imageFile.getName();
        if (filename.startsWith(File.separator))
            filename = filename.replaceFirst(File.separator, "");
        filename = filename.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);
        return saveFileToCloud(imageFile, null, filename, null);
    }

    /**
     * Returns -1 on every call; no quota is queried.
     */
    @Override
    long getFreeSpace() {

        return -1;
    }


    /**
     * On a new thread, reads lastBackupDate from the first line of appInfo and counts the other
     * entries into totalFilesCount, then reports onSuccessSignIn and wakes one waiter on
     * BackUpHelper's lock. Those last two steps run even when the listing fails.
     */
    @Override
    protected void getLastBackedUpInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ISearchCollectionPage itemsPage = oneDriveClient.getDrive().getRoot().getSearch("Music_Backup").buildRequest().get();
                    if (itemsPage != null) {
                        // Reset only when the search returns a page, so a null page keeps the
                        // previous count.
                        totalFilesCount = 0;
                        do {
                            List<Item> itemsList = itemsPage.getCurrentPage();

                            for (Item item : itemsList) {
                                if (item.name.equalsIgnoreCase("appInfo")) {
                                    try {
                                        InputStream fis = oneDriveClient.getDrive().getItems(item.id).getContent().buildRequest().get();
                                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                                        // The first line holds the time in milliseconds written by
                                        // saveAppInfoFile; an unparsable line leaves
                                        // lastBackupDate unchanged.
                                        String data = br.readLine();
                                        try {
                                            lastBackupDate = Long.parseLong(data);
                                            Utils.logForDebug(LOG_TAG, "lastbackupdate " + lastBackupDate);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (!item.name.equalsIgnoreCase("Music_Backup") && !item.name.equalsIgnoreCase("invenioPreferences") && !item.name.contains("appfolder")) {
                                    // Counts every entry except the folder, the preferences file,
                                    // appInfo and names containing appfolder; item.file is not
                                    // checked here, so folders among the results count too.
                                    Utils.logForDebug(LOG_TAG, "1 " + item.size + " " + item.name);
                                    totalFilesCount++;
                                }


                            }
                        } while (itemsPage != null && itemsPage.getNextPage() != null && (itemsPage = itemsPage.getNextPage().buildRequest().get()) != null);

                        if (itemsPage == null)
                            Utils.logForDebug(LOG_TAG, "no next page");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onSuccessSignIn(ID);
                // notify must be called while holding the lock and wakes a single thread waiting
                // on it.
                synchronized (BackUpHelper.getInstance().lock) {
                    BackUpHelper.getInstance().lock.notify();
                }

            }
        }).start();
    }

    /**
     * The backed-up tracks, each as its folder relative to the public Music directory followed by
     * its name; null when the drive lists none or can't be read.
     */
    @Override
    public ArrayList<String> getBackedUpList() {
        try {
            ArrayList<String> list = new ArrayList<>();
            ISearchCollectionPage itemsPage = oneDriveClient.getDrive().getRoot().getSearch("Music_Backup").buildRequest().get();
            while (itemsPage != null) {
                for (Item item : itemsPage.getCurrentPage()) {
                    if (item.file == null || item.name.equals("invenioPreferences") || item.name.equals("appInfo"))
                        continue;
                    // getBackedUpEntry receives the unflattened path, for example "Rock/a.mp3".
                    list.add(getBackedUpEntry(item.name.replace(CUSTOM_FILE_SEPARATOR, File.separator)));
                }
                // Paging ends when getNextPage is null or the next page request returns null.
                itemsPage = itemsPage.getNextPage() == null ? null : itemsPage.getNextPage().buildRequest().get();
            }
            return list.isEmpty() ? null : list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes the current time in milliseconds as the only content of appInfo in the cache
     * directory and uploads it under that name; lastBackupDate and totalFilesCount are updated
     * locally before the upload starts.
     */
    @Override
    public void saveAppInfoFile(int itemsCount) {
        try {

            totalFilesCount = itemsCount;
            File appInfoFile = new File(RingtoneApplication.getApplicationInstance().getCacheDir().getPath(), "appInfo");
            if (!appInfoFile.exists())
                //noinspection ResultOfMethodCallIgnored
                appInfoFile.createNewFile();
            // FileWriter truncates the file, so an earlier timestamp is replaced rather than
            // appended to.
            FileWriter fileWriter = new FileWriter(appInfoFile);
            lastBackupDate = System.currentTimeMillis();
            fileWriter.write(String.valueOf(lastBackupDate));
            fileWriter.flush();
            fileWriter.close();
            saveFileToCloud(appInfoFile, null, "appInfo", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Flattens the path as saveTrackToCloud does and deletes the first matching entry in items,
     * the list filled by prepareForBackup; any exception is printed and the method returns
     * normally.
     */
    @Override
    public void deleteTrackFromCloud(String trackPath) {

        try {
            File f = new File(trackPath);
            String filename = getParentFromFile(trackPath) + File.separator + f.getName();
            if (filename.startsWith(File.separator))
                filename = filename.replaceFirst(File.separator, "");
            filename = filename.replaceAll(File.separator, CUSTOM_FILE_SEPARATOR);

            for (Item item : items) {
                if (item.name.equals(filename)) {
                    oneDriveClient.getDrive().getItems(item.id).buildRequest().delete();
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
