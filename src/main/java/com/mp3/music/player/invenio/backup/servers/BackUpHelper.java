/*
 * Coordinates backing up the music library, image files and preferences to one selected cloud
 * server, and restoring from it, as a process-wide singleton. A backup or restore is prepared
 * here, often on a background thread, and handed to BackUpService through a bound connection. The
 * entry points startBackUp and startRestore then drive the selected CustomCloudBackUp step by step
 * and report progress, errors and completion to the registered BackUpActivity and to
 * notifications. The current mode is kept both in a field and in BackUpPreferences, so an
 * interrupted run can be resumed when connectivity changes or when an activity asks to continue.
 * Single-track changes are queued as jobs and uploaded after a delay by DeferredWorkThread on a
 * single-thread pool. Sign-in runs on a worker thread that waits on a shared lock until the cloud
 * reports back, and failed requests are retried with a shared back-off counter before the run is
 * aborted.
 */
package com.mp3.music.player.invenio.backup.servers;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpActivity;
import com.mp3.music.player.invenio.backup.BackUpPreferences;
import com.mp3.music.player.invenio.backup.BackUpService;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;
import com.mp3.music.player.invenio.web.downloader.Custom_CBReceiver;

import java.io.File;
import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Receives connectivity changes so that a paused or deferred backup can resume. All state lives in
 * the single eager instance returned by getInstance, and it is shared by the UI thread, worker
 * threads, the pool thread and main-looper callbacks.
 */
public class BackUpHelper implements Custom_CBReceiver.ConnectivityOrNotificationEvent {

    /**
     * Sign-in and sign-out result codes, sent to the activity as BackUpEvent.event values.
     */
    public static final int SUCCESS_SIGN_IN = 1;
    public static final int FAILURE_SIGN_IN = 2;
    public static final int SUCCESS_SIGN_OUT = 3;
    public static final int FAILURE_SIGN_OUT = 4;

    /**
     * Values of LocalTrack.backupStatus. IN_BACKUP_LIST marks a track that took part in the last
     * completed backup; fillListForBackup turns it back into STATUS_NEED_BACKUP for the next run.
     */
    public static final int IN_BACKUP_LIST = 2;
    public static final int NOT_IN_BACKUP_LIST = -1;

    /**
     * Values of LocalTrack.backupChangesStatus and Job.type. The deferred worker deletes a track
     * from the cloud when this is WORK_TYPE_DELETE_FILE and uploads it otherwise.
     */
    public static final int WORK_TYPE_UPDATE_FILE_CONTENT = 1;
    public static final int WORK_TYPE_DELETE_FILE = 2;

    /**
     * Backup or restore modes, stored both in the mode field and in the persisted preferences.
     * MODE_NONE means nothing is pending, so the resume paths do nothing.
     */
    public static final int MODE_BACKUP_REPLACE = 1;
    public static final int MODE_BACKUP_MERGE = 2;
    public static final int MODE_BACKUP_DEFERRED = 3;
    public static final int MODE_RESTORE = 4;
    public static final int MODE_NONE = -1;

    public static final int STATUS_NEED_BACKUP = 0;
    public static final int STATUS_SUCCESS_BACKUP = 1;
    /**
     * Has the same value as MODE_BACKUP_DEFERRED; callProcessAfterInternetCollisions compares
     * track statuses against the mode constant.
     */
    public static final int STATUS_DEFERRED_BACKUP = 3;

    /**
     * Extra key on the continue notification's intent; its value is the mode that should be
     * resumed.
     */
    public static final String INTENT_NEED_CONTINUE = "NEED_CONTINUE";

    /**
     * Event codes delivered to BackUpActivity.onBackUpCallback inside a BackUpEvent.
     */
    public static final int START_BACK_UP = 5;
    public static final int FINISH_BACK_UP = 6;
    public static final int START_RESTORE = 7;
    public static final int FINISH_RESTORE = 8;
    public static final int ON_PROGRESS = 9;
    public static final int IS_LOADING = 10;

    public static final int ERROR = 11;
    public static final int CLOUD_FREE_SPACE_ERROR = 12;
    public static final int NEED_WIFI = 13;

    public static final int WAIT_FOR_CONNECTION = 14;
    public static final int ASK_FOR_BACKUP_MODE = 15;
    public static final int GET_BACKED_UP_LIST = 16;

    /**
     * Monitor for the sign-in handshake: signIn's worker waits on it, and onSuccessSignIn or
     * onFailureSignIn notify it.
     */
    final Object lock = new Object();
    private final String LOG_TAG = this.getClass().getSimpleName();
    private static final BackUpHelper ourInstance = new BackUpHelper();

    private BackUpActivity activityCallback;
    /**
     * True while a backup, restore or preference upload is running. Retry timers, connectivity
     * callbacks and the deferred timer read it before starting more work.
     */
    public boolean isProcessing = false;
    /**
     * Time of the last progress notification. Together with the 1000 ms delay it throttles
     * notifications, while UI progress events are not throttled.
     */
    private long notificationUpdateTime = 0;
    private long notificationUpdateDelay = 1000;
    private BackUpService service;
    /**
     * Count of tracks or deferred track jobs processed in the current run; it is the numerator of
     * the progress shown by onBackUpProgress.
     */
    private int completedBackup = 0;
    /**
     * Total bytes of tracks and images in the current run. It is only summed when the free-space
     * check is requested.
     */
    private long contentSize;
    /**
     * Ids of the available cloud servers; they are also the indexes into cloudServers.
     */
    private int[] cloudsIds;
    /**
     * Main-looper handler for the pending deferred-backup timer. A non-null value means a timer is
     * already scheduled, so setDeferredWork does not post another.
     */
    private Handler handler;
    /**
     * The queued or running deferred worker, or null when none exists; it is cleared when the
     * worker ends.
     */
    private DeferredWorkThread deferredWorkThread;
    private ListHolder<LocalTrack> listForBackup = new ListHolder<>();
    private int mode = MODE_NONE;
    /**
     * Back-off counter for retries. A retry waits BACK_OFF_COUNT seconds, and once it reaches 4
     * the run is aborted; successful steps reset it.
     */
    private int BACK_OFF_COUNT = 1;
    private ArrayList<EntityImage> imagesForBackup = new ArrayList<>();
    /**
     * One worker thread shared by preference saves and deferred backups, so these tasks run one
     * after another in submission order.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();
    private CustomCloudBackUp[] cloudServers;

    /**
     * Once the service binds, keeps its reference and passes it the current mode, so both
     * startService paths end in startLocalThread just as the direct branch does.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            BackUpService.LocalBinder b = (BackUpService.LocalBinder) binder;
            service = b.getService();
            service.startLocalThread(mode);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            service = null;
        }
    };
    private boolean firstStart = true;

    private BackUpPreferences prefs;
    private LinkedBlockingQueue<Job> deferredWorkList;
    private GoogleDriveWrapper googleDriveWrapper = null;

    /**
     * Google Drive support is loaded by reflection. If that fails the wrapper stays null, and only
     * the ids 1 to 3 are offered.
     */
    private BackUpHelper() {
        prefs = BackUpPreferences.getInstance();
        deferredWorkList = new LinkedBlockingQueue<>();
        try {
            googleDriveWrapper = new GoogleDriveWrapper();
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
        cloudsIds = getCloudIds();
    }

    public GoogleDriveWrapper getGoogleDriveWrapper() {
        return googleDriveWrapper;
    }

    /**
     * cloudServers is indexed directly by cloud id, so every id returned here must be a valid
     * index into the array allocated alongside it. The array has one slot more when the Google
     * Drive wrapper exists; without it, slot 0 stays unused so ids 1 to 3 still fit.
     */
    private int[] getCloudIds() {
        // The order of this array is the order in which initServers creates the server objects.
        if (googleDriveWrapper != null) {
            cloudServers = new CustomCloudBackUp[4];
            return new int[]{googleDriveWrapper.id, 1, 2, 3};
        } else {
            cloudServers = new CustomCloudBackUp[4];
            return new int[]{1, 2, 3};
        }
    }

    /**
     * Only a successful Google Drive sign-in result with data is passed on. Other request codes,
     * cancelled results and null data are ignored.
     */
    public void checkIfRequestCodeFromGoogleDriveAndProcessIt(int requestCode, int resultCode, Intent data) {
        if (googleDriveWrapper != null && requestCode == googleDriveWrapper.requestCode) {
            Utils.logForDebug(LOG_TAG, "request sign in " + data + "   " + resultCode);
            if (resultCode == Activity.RESULT_OK && data != null) {
                handleSignInResult(data, googleDriveWrapper.id);
            }
        }
    }

    /**
     * Google Drive is the default when its wrapper loaded; otherwise it is id 1, which
     * initializeCloudBackUp maps to DropBox.
     */
    public int getDefaultCloudId() {
        return googleDriveWrapper != null ? googleDriveWrapper.id : 1;
    }

    public static BackUpHelper getInstance() {
        return ourInstance;
    }

    /**
     * Registers the activity for callbacks and lazily creates a server object for each id.
     * Existing objects are kept, and creation is skipped while a run is in progress so the objects
     * in use are not replaced.
     */
    public void initServers(BackUpActivity backUpActivity) {
        this.activityCallback = backUpActivity;
        if (!isProcessing) {
            for (final int id : cloudsIds) {
                if (cloudServers[id] == null)
                    cloudServers[id] = initializeCloudBackUp(id, activityCallback);
            }
        }
    }

    /**
     * Starts the service and also binds to it; the binding callback in mConnection then starts the
     * service thread with the current mode.
     */
    private void startService() {
        RingtoneApplication app = RingtoneApplication.getApplicationInstance();
        Intent intent = new Intent(app, BackUpService.class);
        app.startService(intent);
        app.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Restarts preparation with the mode already in the field, and does nothing when no mode is
     * set.
     */
    public void prepareToBackUp(boolean checkFreeSpace) {
        if (mode != MODE_NONE)
            prepareToBackUp(checkFreeSpace, mode);
    }

    /**
     * Sets the mode, then builds the track and image lists on a new thread so that file sizes and
     * database reads stay off the caller's thread.
     */
    public void prepareToBackUp(final boolean checkFreeSpace, final int m) {
        mode = m;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reset first, because contentSize and both lists are shared fields that keep the
                // previous run's content.
                contentSize = 0;
                listForBackup.clear();
                imagesForBackup.clear();
                fillListForBackup(checkFreeSpace);
                // With no tracks there is nothing to back up: the UI thread shows a toast and
                // hides the loading indicator, and the mode is cleared both in memory and in the
                // preferences.
                if (listForBackup.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Falls back to the application's current activity when no backup
                            // activity is registered, so the toast can still be shown.
                            HasAdvertisingActivity activity = activityCallback == null ? RingtoneApplication.getApplicationInstance().getCurrentActivity() :
                                    activityCallback;
                            if (activity != null)
                                CustomToast.makeText(activity, activity.getCustomString(R.string.fosrt_obaocpu___etiafknsl), Toast.LENGTH_LONG).show();
                            sendActivityCallback(new BackUpEvent(IS_LOADING, false));

                        }
                    });
                    prefs.setBackupMode(mode = MODE_NONE);
                    return;
                }
                fillImageListForBackup(checkFreeSpace);
                if (checkFreeSpace) {
                    // A free space of -1 skips the check. Otherwise the run stops when the content
                    // does not fit; for example, 120 MB of content against 100 MB free sends the
                    // formatted text "120 MB / 100 MB" with CLOUD_FREE_SPACE_ERROR.
                    long freeSpace = cloudServers[prefs.getCloudSignInId()].getFreeSpace();
                    if (freeSpace != -1 && freeSpace <= contentSize) {
                        sendActivityCallback(new BackUpEvent(CLOUD_FREE_SPACE_ERROR, Formatter.formatFileSize(RingtoneApplication.getApplicationInstance(), contentSize) + " / " + Formatter.formatFileSize(RingtoneApplication.getApplicationInstance(), freeSpace)));
                        return;
                    }
                }
                // The service is started and bound only once. After that the existing binding is
                // reused and gets the new mode directly.
                if (service == null) {
                    startService();
                } else service.startLocalThread(m);
            }
        }).start();
    }

    /**
     * Collects every file one level below filesDir/images (files lying directly in that folder are
     * not added) and the single filesDir/background file when it exists. Sizes are added to
     * contentSize only when checkFreeSpace is set.
     */
    private void fillImageListForBackup(boolean checkFreeSpace) {
        File file = new File(RingtoneApplication.getApplicationInstance().getFilesDir() + "/images/");
        File[] folders = file.listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (folder.isDirectory()) {
                    File[] images = folder.listFiles();
                    if (images != null) {
                        for (File image : images) {
                            imagesForBackup.add(new EntityImage(image));
                            if (checkFreeSpace)
                                contentSize += image.length();
                        }
                    }
                }
            }
        }

        File bgFiles = new File(RingtoneApplication.getApplicationInstance().getFilesDir(), "background");
        if (bgFiles.exists()) {
            imagesForBackup.add(new EntityImage(bgFiles));
            if (checkFreeSpace)
                contentSize += bgFiles.length();
        }
    }

    /**
     * Chooses the tracks for a full backup from their backupStatus. IN_BACKUP_LIST becomes
     * STATUS_NEED_BACKUP and is added. STATUS_SUCCESS_BACKUP and STATUS_NEED_BACKUP are added as
     * they are. Any other status, such as -1, is added and marked STATUS_NEED_BACKUP only when
     * auto backup is on.
     */
    private void fillListForBackup(boolean isPreparingStep) {
        List<LocalTrack> allTracks = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList();
        for (LocalTrack track : allTracks) {
            boolean needToAdd = true;
            if (track.backupStatus == IN_BACKUP_LIST)
                track.backupStatus = STATUS_NEED_BACKUP;
            else if (track.backupStatus == STATUS_SUCCESS_BACKUP)
                prefs.setBackupMode(mode);
            else if (track.backupStatus != STATUS_NEED_BACKUP) {
                if (!isAutoBackupNewTracks())
                    needToAdd = false;
                else track.backupStatus = STATUS_NEED_BACKUP;
            }
            // With auto backup on, the whole song list, with the statuses changed so far, is
            // written to the database on each pass of the loop.
            if (isAutoBackupNewTracks())
                DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).saveBackupList(RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList());
            if (needToAdd) {
                listForBackup.add(track);
                if (isPreparingStep)
                    contentSize += new File(track.getPath()).length();
            }
        }
    }

    /**
     * Runs a full backup on the calling thread: preferences, then images, then tracks, each
     * through the selected cloud server. Any error returns at once, either through a back-off
     * retry or through abort handling. Because uploaded tracks are marked STATUS_SUCCESS_BACKUP
     * and images marked backedUp, a retried run skips what already went up.
     */
    public void startBackUp() {
        isProcessing = true;
        DataBaseHelper savedTracksDb = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());
        completedBackup = 0;
        // A persisted MODE_NONE means a fresh run rather than a resume, so a new version stamp is
        // taken from the current time.
        if (prefs.getBackupMode() == MODE_NONE)
            prefs.setBackupVersion(String.valueOf(System.currentTimeMillis()));
        // Without the required Wi-Fi the mode is persisted and the connectivity listener
        // registered, so onConnectionChanged can resume the run later. The NEED_WIFI event goes to
        // the UI only on the first attempt of a run, and firstStart stays false until a run
        // completes.
        if (!canContinueWithoutWiFi()) {
            if (firstStart)
                sendActivityCallback(new BackUpEvent(NEED_WIFI));
            if (service != null)
                service.sendNeedWifiNotification();
            // Kept, and resumed by onConnectionChanged once Wi-Fi is back.
            prefs.setBackupMode(mode);
            RingtoneApplication.getApplicationInstance().addConnectivityListener(this);
            isProcessing = false;
            return;
        }
        firstStart = false;
        prefs.setBackupMode(mode);
        sendActivityCallback(new BackUpEvent(START_BACK_UP, 0, 0, "0/" + listForBackup.size()));
        // Each cloud step either succeeds and resets the back-off counter to 1, or hands its error
        // to the retry or abort path. The numbers 100, 110 and 111 identify the step in the debug
        // report.
        CustomCloudBackUp.BackupError backupError = cloudServers[prefs.getCloudSignInId()].prepareForBackup();
        if (backupError != null) {
            if (backupError.needToRetryRequest)
                retryBackupRequestIfNeeded(backupError);
            else breakBackupProcessAndSendErrorEvent(backupError, 100, "", 0);
            return;
        }
        BACK_OFF_COUNT = 1;
        backupError = cloudServers[prefs.getCloudSignInId()].savePrefsToCloud();
        if (backupError != null) {
            if (backupError.needToRetryRequest)
                retryBackupRequestIfNeeded(backupError);
            else breakBackupProcessAndSendErrorEvent(backupError, 110, "prefs", 0);
            return;
        }
        BACK_OFF_COUNT = 1;
        if (!imagesForBackup.isEmpty())
            for (EntityImage entityImage : imagesForBackup) {
                if (!entityImage.backedUp) {
                    backupError = cloudServers[prefs.getCloudSignInId()].saveImageToCloud(entityImage.file);
                    if (backupError != null) {
                        if (backupError.needToRetryRequest)
                            retryBackupRequestIfNeeded(backupError);
                        else {
                            long size = new File(entityImage.file.getPath()).exists() ? entityImage.file.length() : 0;
                            breakBackupProcessAndSendErrorEvent(backupError, 111, entityImage.file.getPath(), size);
                        }
                        return;
                    } else {
                        entityImage.backedUp = true;
                        BACK_OFF_COUNT = 1;
                    }

                }
            }
        // completedBackup counts every track, including skipped and missing ones, so progress
        // moves forward evenly. A track whose file no longer exists only loses its deferred-work
        // row.
        for (LocalTrack track : listForBackup) {
            completedBackup++;
            if (new File(track.getPath()).exists()) {
                // Tracks already uploaded by an earlier attempt of this run are skipped.
                if (track.backupStatus != STATUS_SUCCESS_BACKUP) {
                    track.backupChangesStatus = WORK_TYPE_UPDATE_FILE_CONTENT;
                    backupError = cloudServers[prefs.getCloudSignInId()].saveTrackToCloud(track);
                    if (backupError != null) {
                        if (backupError.needToRetryRequest)
                            retryBackupRequestIfNeeded(backupError);
                        else {
                            long size = new File(track.getPath()).exists() ? new File(track.getPath()).length() : 0;
                            breakBackupProcessAndSendErrorEvent(backupError, 111, track.getPath(), size);
                        }
                        return;
                    } else {
                        BACK_OFF_COUNT = 1;
                        track.backupStatus = STATUS_SUCCESS_BACKUP;
                        track.backupChangesStatus = -1;
                        track.oldPath = null;
                        savedTracksDb.updateBackupTrack(track);
                        // A fresh upload makes any queued deferred job for the same track
                        // redundant; Job equality compares tracks, so a new Job wrapper finds it.
                        if (deferredWorkList != null && !deferredWorkList.isEmpty())
                            deferredWorkList.remove(new Job(track));
                    }
                }
            } else savedTracksDb.removeRowFromDeferredWork(track.getPath());
        }
        // After all uploads the cloud gets the app info with the track count. The tracks are then
        // reset to IN_BACKUP_LIST and saved, so the next preparation sees them as part of the
        // backup list.
        cloudServers[prefs.getCloudSignInId()].saveAppInfoFile(listForBackup.size());
        for (LocalTrack track : listForBackup) {
            track.backupStatus = IN_BACKUP_LIST;
        }
        savedTracksDb.saveBackupList(listForBackup);
        // In replace mode the cloud server's own finishBackup ends the run; in other modes the
        // last backup info is fetched and the run finishes here.
        if (mode == MODE_BACKUP_REPLACE)
            cloudServers[prefs.getCloudSignInId()].finishBackup();
        else {
            cloudServers[prefs.getCloudSignInId()].getLastBackedUpInfo();
            finishBackup();
        }
        firstStart = true;
    }

    /**
     * Aborts a backup. The debug text is built first so that it records the mode, the version and
     * the sizes as they were at the failure. Then mode, processing flag and back-off counter are
     * reset, and an error event and an error notification without a continue extra are sent.
     */
    private void breakBackupProcessAndSendErrorEvent(CustomCloudBackUp.BackupError backupError, int step, String path, long size) {
        String info = "cloud: " + prefs.getCloudSignInId() + "; mode: " + mode + "/" + prefs.getBackupMode()
                + "; v: " + prefs.getBackupVersion() + "; reason: " + backupError.reason + "; msg: " + backupError.message
                + "; size: " + (listForBackup != null ? (listForBackup.size() + "/" + contentSize) : null)
                + "; step: " + step + "; path: " + path + "; length: " + size;
        mode = MODE_NONE;
        prefs.setBackupMode(MODE_NONE);
        isProcessing = false;
        BACK_OFF_COUNT = 1;
        sendActivityCallback(backupError.message == null ? new BackUpEvent(ERROR, backupError.messageId) : new BackUpEvent(ERROR, backupError.message));
        sendNotification(backupError.messageId, R.string.abipkrert__runoocf, -1);
        // Steps below 200 always send the debug report; later steps send it only when the error
        // asks for it.
        if (step < 200 || backupError.sendDebug)
            new DebugInfoSender().sendDebugMessage(120, info);
        // An error whose reason equals INVCRED, ignoring case, also tells the UI the user is
        // signed out.
        if ("INVCRED".equalsIgnoreCase(backupError.reason)) {
            sendActivityCallback(new BackUpEvent(SUCCESS_SIGN_OUT));
        }


    }

    /**
     * Retries after delays of 1, 2 and 3 seconds as BACK_OFF_COUNT goes from 1 to 3, and aborts
     * with step 220 at 4. The counter goes up even when the device is offline and nothing is
     * scheduled, so offline failures use up attempts too.
     */
    private void retryBackupRequestIfNeeded(final CustomCloudBackUp.BackupError backupError) {
        if (BACK_OFF_COUNT < 4) {
            // A reason of BIC also sends WAIT_FOR_CONNECTION, with the message chosen by the
            // Wi-Fi-only setting.
            if ("BIC".equals(backupError.reason))
                sendActivityCallback(new BackUpEvent(WAIT_FOR_CONNECTION, isOnlyWifi() ? R.string.am_wpui_oifrksagiwb__fct : R.string.naico_i_bn_ner_r_ngciomuetesotkpcwnatft));
            if (RingtoneApplication.getApplicationInstance().isOnline()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Connectivity is checked again when the timer fires. If still online, the
                        // run resumes from the persisted mode through
                        // callProcessAfterInternetCollisions, but only if Wi-Fi rules allow it and
                        // nothing else is running; if offline, the run is aborted with step 222.
                        if (RingtoneApplication.getApplicationInstance().isOnline()) {
                            if (canContinueWithoutWiFi() && !isProcessing)
                                callProcessAfterInternetCollisions(true);
                        } else
                            breakBackupProcessAndSendErrorEvent(backupError, 222, "", 0);
                    }
                }, BACK_OFF_COUNT * 1000);
            }
            BACK_OFF_COUNT++;
            // Cleared so that the delayed retry and the connectivity callbacks are not blocked by
            // the failed run.
            isProcessing = false;
        } else breakBackupProcessAndSendErrorEvent(backupError, 220, "", 0);
    }

    /**
     * Restore counterpart of the backup retry with the same delays. Here the counter goes up only
     * when a retry is actually scheduled, and the restore is aborted once the counter reaches 4.
     */
    private void retryRestoreProcessIfNeeded(final CustomCloudBackUp.BackupError backupError) {
        if (BACK_OFF_COUNT < 4) {
            if (RingtoneApplication.getApplicationInstance().isOnline()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (RingtoneApplication.getApplicationInstance().isOnline())
                            if (!isProcessing) {
                                // Restarts the restore only if the mode is still MODE_RESTORE; a
                                // mode changed in the meantime instead clears all restore state.
                                if (mode == MODE_RESTORE)
                                    if (service == null) startService();
                                    else service.startLocalThread(mode);
                                else {
                                    isProcessing = false;
                                    BACK_OFF_COUNT = 1;
                                    mode = MODE_NONE;
                                    prefs.setBackupMode(mode);
                                }
                            }
                    }
                }, BACK_OFF_COUNT * 1000);
                BACK_OFF_COUNT++;
            }
            isProcessing = false;
        } else breakRestoreProcessAndSendError(backupError);
    }

    /**
     * Aborts a restore. It resets the same state as the backup abort and sends the debug report
     * only when the error asks for it.
     */
    private void breakRestoreProcessAndSendError(CustomCloudBackUp.BackupError backupError) {
        String info = "cloud: " + prefs.getCloudSignInId() + "; mode: " + mode + "/" + prefs.getBackupMode()
                + "; reason: " + backupError.reason + "; msg: " + backupError.message;
        mode = MODE_NONE;
        prefs.setBackupMode(MODE_NONE);
        isProcessing = false;
        BACK_OFF_COUNT = 1;
        sendActivityCallback(backupError.message == null ? new BackUpEvent(ERROR, backupError.messageId) : new BackUpEvent(ERROR, backupError.message));
        sendNotification(backupError.messageId, R.string.sororot_irftee_nerr, -1);
        if (backupError.sendDebug)
            new DebugInfoSender().sendDebugMessage(122, info);
    }

    public Activity getActivity() {
        return activityCallback;
    }

    public void setCallback(BackUpActivity backUpActivity) {
        this.activityCallback = backUpActivity;
    }

    /**
     * Passes a sign-in result only to the currently selected server, and only if that server
     * object exists. Id 1 is handled only while no Dropbox token is stored. Google Drive needs
     * non-null data. Both run on a worker thread with the loading indicator shown.
     */
    public void handleSignInResult(final Intent data, final int id) {
        if (cloudServers[id] != null && id == prefs.getCloudSignInId()) {
            if (id == 1 && prefs.getTokenDropBox().isEmpty())
                runInThread(new Runnable() {
                    @Override
                    public void run() {
                        cloudServers[id].handleSignInResult();
                    }
                });

            else if (googleDriveWrapper != null && id == googleDriveWrapper.id && data != null)
                runInThread(new Runnable() {
                    @Override
                    public void run() {
                        cloudServers[id].handleSignInResult(data);
                    }
                });
        }
    }

    public void logOut() {
        runInThread(new Runnable() {
            @Override
            public void run() {
                cloudServers[prefs.getCloudSignInId()].logOut();
            }
        });
    }

    /**
     * Persists the chosen id first, then decides on a worker thread. A server never signed in gets
     * an interactive sign-in unless silent mode is asked for. A server signed in before gets a
     * silent sign-in only in silent mode. Id 3 always gets a silent attempt in silent mode. Any
     * other case just hides the loading indicator.
     */
    public void signIn(final int id, final boolean isSilentSignIn) {
        prefs.setCloudIdSignIn(id);
        runInThread(new Runnable() {
            @Override
            public void run() {
                boolean needToWait = false;
                if (!cloudServers[id].isSignInBefore() && !isSilentSignIn) {
                    cloudServers[id].signIn();
                    needToWait = true;
                } else if (cloudServers[id].isSignInBefore() && isSilentSignIn) {
                    cloudServers[id].silentSignIn();
                    needToWait = true;
                } else if (isSilentSignIn && id == 3) {
                    cloudServers[id].silentSignIn();
                    needToWait = true;
                } else
                    sendActivityCallback(new BackUpEvent(IS_LOADING, false));
                // After starting a sign-in the worker blocks on the lock until onSuccessSignIn or
                // onFailureSignIn notifies it, so the sign-in calls for one server do not overlap.
                if (needToWait)//wait responses
                    synchronized (lock) {
                        try {
                            lock.wait();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
            }
        }, isSilentSignIn);
    }

    /**
     * Creates the selected server object if needed and silently signs in again when it was signed
     * in before; the caller does not wait for the result.
     */
    public void initCloudServerIfSignInBefore(Activity activity) {
        if (cloudServers[prefs.getCloudSignInId()] == null)
            cloudServers[prefs.getCloudSignInId()] = initializeCloudBackUp(prefs.getCloudSignInId(), activity);
        if (cloudServers[prefs.getCloudSignInId()].isSignInBefore())
            signIn(prefs.getCloudSignInId(), true);
    }

    /**
     * Maps ids 1, 2 and 3 to DropBox, Box and OneDrive. Any other id becomes a Google Drive object
     * built through the reflection wrapper, and DropBox is used when the wrapper is missing or
     * construction fails.
     */
    private CustomCloudBackUp initializeCloudBackUp(int id, Activity activity) {
        switch (id) {
            case 1:
                return new DropBox(this);
            case 2:
                return new Box(activity, this);
            case 3:
                return new OneDrive(activity, this);
        }
        if (googleDriveWrapper != null)
            try {
                return (CustomCloudBackUp) googleDriveWrapper.getObject(activity, this);
            } catch (Exception e) {
                return new DropBox(this);
            }
        else return new DropBox(this);
    }

    /**
     * Delivers events on the UI thread and drops them when no activity is registered or the
     * activity is finishing. Each delivery first sends IS_LOADING false, so every event also hides
     * the loading indicator.
     */
    private void sendActivityCallback(final BackUpEvent ev) {
        if (activityCallback != null && !activityCallback.isFinishing())
            activityCallback.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activityCallback.onBackUpCallback(new BackUpEvent(IS_LOADING, false));
                    activityCallback.onBackUpCallback(ev);
                }
            });
    }


    /**
     * The loading event is delivered on the calling thread before the new thread starts, unlike
     * sendActivityCallback, which posts to the UI thread.
     */
    private void runInThread(Runnable runnable, boolean needToShowProgress) {
        if (needToShowProgress && activityCallback != null && !activityCallback.isFinishing())
            activityCallback.onBackUpCallback(new BackUpEvent(IS_LOADING, true));
        new Thread(runnable).start();
    }

    private void runInThread(Runnable runnable) {
        runInThread(runnable, true);
    }

    /**
     * Releases the worker waiting in signIn, tells the UI, and persists which cloud is now signed
     * in.
     */
    void onSuccessSignIn(int id) {
        try {
            synchronized (lock) {
                lock.notify();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendActivityCallback(new BackUpEvent(SUCCESS_SIGN_IN));
        prefs.setCloudIdSignIn(id);
    }

    /**
     * Both sign-out outcomes clear the Dropbox token when id 1 is selected, and they clear the
     * pending mode and the stored backup version.
     */
    void onSuccessSignOut() {
        if (prefs.getCloudSignInId() == 1)
            prefs.setTokenDropBox("");
        sendActivityCallback(new BackUpEvent(SUCCESS_SIGN_OUT));
        mode = MODE_NONE;
        prefs.setBackupMode(MODE_NONE);
        prefs.setBackupVersion("");
    }

    void onFailureSignOut(String msg) {
        sendActivityCallback(new BackUpEvent(FAILURE_SIGN_OUT, msg));
        if (prefs.getCloudSignInId() == 1)
            prefs.setTokenDropBox("");
        mode = MODE_NONE;
        prefs.setBackupMode(MODE_NONE);
        prefs.setBackupVersion("");
    }

    /**
     * Releases the signIn worker and reports the failure; a debug message is sent only for a
     * non-empty message.
     */
    void onFailureSignIn(String msg) {
        synchronized (lock) {
            lock.notify();
        }
        sendActivityCallback(new BackUpEvent(FAILURE_SIGN_IN, msg));
        if (msg != null && !msg.isEmpty())
            new DebugInfoSender().sendDebugMessage(120, "ID:  " + prefs.getCloudSignInId() + "  faile sign in: " + msg);
    }

    /**
     * Computes progress as completedBackup over a total. In deferred mode the total is the
     * remaining queue plus completed jobs, and otherwise it is tracks plus images; for example, 3
     * of 12 gives 25 percent and "3/12". The notification is limited to one per second and is
     * skipped in deferred mode, while the UI gets every update.
     */
    void onBackUpProgress(int stringId) {
        long now = System.currentTimeMillis();
        int total = mode == MODE_BACKUP_DEFERRED ? deferredWorkList == null ? 0
                : deferredWorkList.size() + completedBackup : listForBackup.size() + imagesForBackup.size();
        int percentage = (int) (((float) completedBackup / total) * 100);
        String message = completedBackup + "/" + total;
        if (now - notificationUpdateTime >= notificationUpdateDelay) {
            notificationUpdateTime = now;
            if (mode != MODE_BACKUP_DEFERRED) {
                if (service != null)
                    service.sendNotification(stringId, percentage, message);
            }
        }
        sendActivityCallback(new BackUpEvent(ON_PROGRESS, stringId, percentage, message));
    }

    /**
     * Same throttling as backup progress, with the percentage and text supplied by the caller. It
     * uses the service directly, so the service must be bound when restore progress arrives.
     */
    void onRestoreProgress(int stringId, int percentage, String message) {
        long now = System.currentTimeMillis();
        if (now - notificationUpdateTime >= notificationUpdateDelay) {
            notificationUpdateTime = now;
            service.sendNotification(stringId, percentage, message);
        }
        sendActivityCallback(new BackUpEvent(ON_PROGRESS, stringId, percentage, message));
    }


    /**
     * Persists MODE_RESTORE before starting, so an interrupted restore can be found and resumed
     * later.
     */
    public void prepareToRestore() {
        mode = MODE_RESTORE;
        prefs.setBackupMode(mode);
        if (service == null) startService();
        else service.startLocalThread(mode);
    }

    /**
     * Runs a restore on the calling thread. Unlike backup, a Wi-Fi block does not persist anything
     * new or register for connectivity. Success clears the counter and the flag, a retryable error
     * schedules a back-off retry, and any other error aborts.
     */
    public void startRestore() {
        isProcessing = true;
        sendActivityCallback(new BackUpEvent(START_RESTORE, -1, -1, ""));
        if (!canContinueWithoutWiFi()) {
            sendActivityCallback(new BackUpEvent(NEED_WIFI));
            if (service != null)
                service.sendNeedWifiNotification();
            isProcessing = false;
            return;
        }
        CustomCloudBackUp.BackupError error = cloudServers[prefs.getCloudSignInId()].restoreData();
        if (error == null) {
            finishRestore();
            BACK_OFF_COUNT = 1;
            isProcessing = false;
        } else if (error.needToRetryRequest)
            retryRestoreProcessIfNeeded(error);
        else breakRestoreProcessAndSendError(error);
    }

    /**
     * Records the success time and clears the mode. The completion notification always reports
     * MODE_BACKUP_MERGE with the full-list size.
     */
    void finishBackup() {
        prefs.setLastSuccessBackup(System.currentTimeMillis());
        isProcessing = false;
        mode = MODE_NONE;
        prefs.setBackupMode(MODE_NONE);
        sendActivityCallback(new BackUpEvent(FINISH_BACK_UP));
        if (service != null)
            service.sendCompleteNotification(MODE_BACKUP_MERGE, listForBackup.size());
        // Deferred jobs left in the queue whose scheduled time has already passed start another
        // deferred round right away.
        if (!deferredWorkList.isEmpty() && prefs.getDeferredJobTime() != -1 && System.currentTimeMillis() - prefs.getDeferredJobTime() > 0)
            initAutoBackupIfNeeded(null, false);
        new DebugInfoSender().sendDebugMessage(121, "");
    }

    /**
     * Clears the mode, flags that the app must restart, removes cached restore rows and resets the
     * first-launch preference. It then shows a dialog that cannot be cancelled, whose button
     * relaunches LaunchActivity in a fresh task so the restored data is loaded.
     */
    private void finishRestore() {
        mode = MODE_NONE;
        prefs.setBackupMode(MODE_NONE);
        prefs.setRestartAppAfterRestore(true);
        DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).removeRowsFromCachedRestoreData();
        sendActivityCallback(new BackUpEvent(FINISH_RESTORE));
        service.sendCompleteNotification(MODE_RESTORE, 0);
        final NeedPermissionActivity activity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
        GlobalPreferences.getInstance().dropFirstLaunch();
        if (activity != null) {
            // The dialog is built on the calling thread but shown on the activity's UI thread, and
            // only while the activity is not finishing.
            final CustomDialog customDialog = new CustomDialog(activity).
                    setTitle(activity.getCustomString(R.string.seo_emo_epsridmttoctrenfg_l)).
                    setMessage(activity.getCustomString(R.string.ttatupberer_atps_r__rsacaprsmefke_go)).
                    setPositiveButton(activity.getCustomString(R.string.b_lrntsaaegt_drito), (dialog, which) -> {
                dialog.dismiss();
                final Intent intent = new Intent(activity, LaunchActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
            }).setCancelable(false);
            if (!activity.isFinishing())
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showCustomDialog(customDialog);
                    }
                });
        }
        new DebugInfoSender().sendDebugMessage(123, "");
    }

    /**
     * Resumes whatever mode was persisted. Work continues only when the selected cloud is fully
     * signed in and a connection exists.
     */
    private void callProcessAfterInternetCollisions(boolean isConnected) {
        // Reads the persisted mode back into the field. Nothing happens without a server object
        // that is fully signed in and a live connection.
        if ((mode = prefs.getBackupMode()) != MODE_NONE)
            if (cloudServers[prefs.getCloudSignInId()] != null && cloudServers[prefs.getCloudSignInId()].isSignInFully() && isConnected) {
                isProcessing = true;
                if (mode == MODE_BACKUP_REPLACE || mode == MODE_BACKUP_MERGE) {
                    // Full backups resume only once the song list has loaded. The list is rebuilt
                    // from track statuses: IN_BACKUP_LIST is reset to STATUS_NEED_BACKUP and
                    // added, need and success statuses are added, and other statuses are added
                    // only with auto backup on. The image list is rebuilt without summing sizes.
                    if (RingtoneApplication.getApplicationInstance().getDataLoaderInstance() != null && RingtoneApplication.getApplicationInstance().getDataLoaderInstance().isLoaded()) {
                        listForBackup.clear();
                        for (LocalTrack track : RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList()) {
                            if (mode == MODE_BACKUP_DEFERRED) {
                                if (track.backupStatus == MODE_BACKUP_DEFERRED)
                                    listForBackup.add(track);
                            } else {
                                if (track.backupStatus == IN_BACKUP_LIST) {
                                    track.backupStatus = STATUS_NEED_BACKUP;
                                    listForBackup.add(track);
                                } else if (track.backupStatus == STATUS_NEED_BACKUP)
                                    listForBackup.add(track);
                                else if (track.backupStatus == STATUS_SUCCESS_BACKUP)
                                    listForBackup.add(track);
                                else if (isAutoBackupNewTracks())
                                    listForBackup.add(track);
                            }
                        }
                        if (mode != MODE_BACKUP_DEFERRED) {
                            imagesForBackup.clear();
                            fillImageListForBackup(false);
                        }
                        if (!listForBackup.isEmpty()) {
                            if (mode == MODE_BACKUP_DEFERRED)
                                initAutoBackupIfNeeded(null, false);
                            else {
                                if (service == null) {
                                    startService();
                                } else service.startLocalThread(mode);
                            }
                        } else {
                            mode = MODE_NONE;
                            prefs.setBackupMode(MODE_NONE);
                        }
                    }
                } else if (mode == MODE_RESTORE) {
                    if (service == null) {
                        startService();
                    } else service.startLocalThread(mode);
                } else if (mode == MODE_BACKUP_DEFERRED) {
                    initAutoBackupIfNeeded(null, false);
                } else {
                    // Any other persisted mode is cleared, and a pending preference upload is
                    // flushed.
                    mode = MODE_NONE;
                    prefs.setBackupMode(MODE_NONE);
                    isProcessing = false;
                    BACK_OFF_COUNT = 1;
                    if (prefs.needToSavePreferences())
                        savePreferencesChange(prefs.getPreferencesSaveMode());
                }
            }
    }

    @Override
    public void onConnectionChanged(boolean isConnected, boolean connectedToWifi) {
        if (canContinueWithoutWiFi())
            if (isProcessing) {//wait until first call finished
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isProcessing) new Handler().postDelayed(this, 1000);
                        else callProcessAfterInternetCollisions(isConnected);
                    }
                }, 1000);
            } else callProcessAfterInternetCollisions(isConnected);
        else if (service != null)
            service.sendNeedWifiNotification();
    }


    /**
     * True when the Wi-Fi-only setting is off or the Wi-Fi network reports a connection.
     */
    private boolean canContinueWithoutWiFi() {
        return !prefs.isOnlyWifi() || ((ConnectivityManager) RingtoneApplication.getApplicationInstance().getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected();
    }

    /**
     * Both continue notifications are posted only while nothing is running, and their intent
     * carries the mode to resume.
     */
    private void sendNeedRestoreContinueNotification() {
        if (!BackUpHelper.getInstance().isProcessing)
            sendNotification(0, R.string.oedsoi_s_tthrnnefire, MODE_RESTORE);
    }

    private void sendNeedBackupContinueNotification() {
        if (!BackUpHelper.getInstance().isProcessing)
            sendNotification(0, R.string.oa_es_tnkfuciipbnhd, prefs.getBackupMode());
    }


    /**
     * Posts the single backup notification. The fixed notification id replaces any earlier one,
     * and the fixed request code with FLAG_UPDATE_CURRENT updates the extras of the same pending
     * intent. A mode of -1 adds no continue extra, and a smallText of 0 adds no body text.
     */
    private void sendNotification(int smallText, int title, int mode) {
        RingtoneApplication app = RingtoneApplication.getApplicationInstance();
        Intent intent = new Intent(RingtoneApplication.getApplicationInstance(), BackUpActivity.class);
        if (mode != -1) intent.putExtra(INTENT_NEED_CONTINUE, mode);
        PendingIntent contentIntent = PendingIntent.getActivity(RingtoneApplication.getApplicationInstance(), 500, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(RingtoneApplication.getApplicationInstance(), "bckupchd")
                .setTicker(app.getCustomString(R.string.ilkpeua_bttc))
                .setSmallIcon(R.mipmap.icon_small)
                .setContentTitle(app.getCustomString(title))
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentIntent(contentIntent);
        if (smallText != 0)
            builder.setContentText(app.getCustomString(smallText));
        // getSystemService(Class) exists only from API 23, so older systems look the service up by
        // name.
        NotificationManager manager = Build.VERSION.SDK_INT >= 23 ? RingtoneApplication
                .getApplicationInstance().getSystemService(NotificationManager.class) : (NotificationManager)
                RingtoneApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(2127325447, builder.build());
    }

    //*****************GETTERS AND SETTERS****************

    ListHolder<LocalTrack> getListToBackup() {
        return this.listForBackup;
    }

    public int getCurrenCloudBackupId() {
        return prefs.getCloudSignInId();
    }

    public boolean isOnlyWifi() {
        return prefs.isOnlyWifi();
    }

    public boolean isAutoBackupNewTracks() {
        return prefs.isAutoBackup();
    }

    /**
     * Auto backup starts only when it is enabled and at least one backup has succeeded, shown by a
     * last-success time other than -1.
     */
    public boolean needToStarAutoBackup() {
        return prefs.isAutoBackup() && prefs.getLastSuccessBackup() != -1;
    }

    public void setUseOnlyWifi(boolean only) {
        prefs.setUseOnlyWiFi(only);
    }

    public void setAutoBackup(boolean b) {
        prefs.setAutoBackup(b);
    }

    /**
     * A fixed-size list view over the array indexed by id, null slots included.
     */
    public List<CustomCloudBackUp> getCloudServers() {
        return Arrays.asList(cloudServers);
    }

    public int getSelectedCloudId() {
        return prefs.getCloudSignInId();
    }

    public String getCurrentCloudAppPackage() {
        return cloudServers[prefs.getCloudSignInId()].getAppPackage();
    }

    public String getCurrentCloudHttpAddress() {
        return cloudServers[prefs.getCloudSignInId()].getCloudHttpAddress();
    }

    public String getCurrenCloudUserEmail() {
        return cloudServers[prefs.getCloudSignInId()].email;
    }

    public int getSelectedCloudIconId() {
        return cloudServers[prefs.getCloudSignInId()].getIconDrawableId();
    }

    public int getSelectedCloudTitleId() {
        return cloudServers[prefs.getCloudSignInId()].getNameStringId();
    }

    public boolean isSignInBefore() {
        return cloudServers[prefs.getCloudSignInId()].isSignInBefore();
    }

    public void setSelectedCloudId(int id) {
        prefs.setCloudIdSignIn(id);
    }

    /**
     * Queues an upload of the preferences on the shared single-thread pool. If the selected server
     * is missing it is created, the upload stops if it never signed in, and a silent sign-in is
     * started if it is not fully signed in.
     */
    public void savePreferencesChange(final int preferencesSaveMode) {
        pool.submit(new Runnable() {
            @Override
            public void run() {
                if (cloudServers[prefs.getCloudSignInId()] == null) {
                    NeedPermissionActivity activity = activityCallback == null ? RingtoneApplication.getApplicationInstance().getCurrentActivity() :
                            activityCallback;
                    cloudServers[prefs.getCloudSignInId()] =
                            initializeCloudBackUp(prefs.getCloudSignInId(), activity);
                }
                if (!cloudServers[prefs.getCloudSignInId()].isSignInBefore()) return;
                if (!cloudServers[prefs.getCloudSignInId()].isSignInFully()) {
                    NeedPermissionActivity activity = activityCallback == null ? RingtoneApplication.getApplicationInstance().getCurrentActivity() :
                            activityCallback;
                    initCloudServerIfSignInBefore(activity);
                }
                // Save modes combine with a pending one by bitwise OR; for example, a pending 1
                // with a new 2 becomes 3, which also uploads the background image.
                if (prefs.needToSavePreferences())
                    prefs.setPreferencesSaveMode(prefs.getPreferencesSaveMode() | preferencesSaveMode);
                else prefs.setPreferencesSaveMode(preferencesSaveMode);
                // While another run is active, the merged mode stays stored and is flushed later
                // by the resume paths. Otherwise a low-priority thread uploads the preferences,
                // and for mode 3 also the background image, then stores -1 in place of the pending
                // mode.
                if (!isProcessing) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            isProcessing = true;
                            try {
                                CustomCloudBackUp cloudBackUp = cloudServers[prefs.getCloudSignInId()];
                                CustomCloudBackUp.BackupError error = cloudBackUp.prepareForBackup();
                                if (error != null) {
                                    if (error.needToRetryRequest)
                                        retryBackupRequestIfNeeded(error);
                                    else {
                                        breakBackupProcessAndSendErrorEvent(error, 310, "prefs", 0);
                                    }
                                    return;
                                }

                                error = cloudBackUp.savePrefsToCloud();
                                if (error != null) {
                                    if (error.needToRetryRequest)
                                        retryBackupRequestIfNeeded(error);
                                    else {
                                        breakBackupProcessAndSendErrorEvent(error, 311, "prefs", 0);
                                    }
                                    return;
                                }

                                if (preferencesSaveMode == 3) {
                                    File image = new File(RingtoneApplication.getApplicationInstance().getFilesDir(), "background");
                                    if (image.exists()) {
                                        error = cloudBackUp.saveImageToCloud(image);
                                        if (error != null) {
                                            if (error.needToRetryRequest)
                                                retryBackupRequestIfNeeded(error);
                                            else breakBackupProcessAndSendErrorEvent(error, 312, "prefs", 0);
                                            return;
                                        }
                                    }
                                }
                                prefs.setPreferencesSaveMode(-1);
                                isProcessing = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.setPriority(Thread.MIN_PRIORITY);
                    thread.start();
                }
            }
        });
    }

    public int getMode() {
        return prefs.getBackupMode();
    }

    public boolean isSignInFully() {
        return cloudServers[prefs.getCloudSignInId()] != null && cloudServers[prefs.getCloudSignInId()].isSignInBefore() && cloudServers[prefs.getCloudSignInId()].isSignInFully();
    }

    /**
     * Asks the UI to choose a backup mode when the cloud already holds files; otherwise it starts
     * a merge backup with the free-space check.
     */
    public void checkIfUserHasBackupedFiles() {
        runInThread(new Runnable() {
            @Override
            public void run() {
                if (cloudServers[prefs.getCloudSignInId()].hasAlreadyBackedUpFiles()) {
                    sendActivityCallback(new BackUpEvent(ASK_FOR_BACKUP_MODE));
                } else prepareToBackUp(true, MODE_BACKUP_MERGE);
            }
        });
    }

    /**
     * Formats the last success time with a day.month.year pattern, or returns null when no backup
     * has succeeded.
     */
    public String getLastBackupInfo() {
        return prefs.getLastSuccessBackup() != -1 ? new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(prefs.getLastSuccessBackup()) : null;
    }

    public String getCompletedBackupInfoForNotification() {
        return prefs.getLastSuccessBackup() != -1 ? new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(prefs.getLastSuccessBackup()) : "";
    }

    public ArrayList<EntityImage> getImagesForBackup() {
        return imagesForBackup;
    }

    /**
     * Called on activity start to pick up unfinished work, and only when the billing check allows
     * the content. Interrupted restores and full backups post tap-to-continue notifications.
     * Deferred mode registers for connectivity so the next change resumes it. A pending preference
     * upload registers and starts it at once.
     */
    public void checkForNotFinishedProcessAndContinueIt(Activity activity) {
        if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) return;
        if (cloudServers[prefs.getCloudSignInId()] == null)
            initCloudServerIfSignInBefore(activity);
        if (!cloudServers[prefs.getCloudSignInId()].isSignInFully())
            return;
        if (getMode() == BackUpHelper.MODE_RESTORE)
            sendNeedRestoreContinueNotification();
        else if (getMode() == MODE_BACKUP_MERGE || getMode() == MODE_BACKUP_REPLACE)
            sendNeedBackupContinueNotification();
        else if (getMode() == MODE_BACKUP_DEFERRED) {
            RingtoneApplication.getApplicationInstance().addConnectivityListener(this);
        } else if (prefs.needToSavePreferences()) {
            RingtoneApplication.getApplicationInstance().addConnectivityListener(this);
            savePreferencesChange(prefs.getPreferencesSaveMode());
        }
    }

    /**
     * Returns the cloud's last backup date and file count, or 0 and 0 when the selected server is
     * missing or not fully signed in.
     */
    public Pair<Long, Integer> getBackUpInfoFromCurrentCloud() {
        Pair<Long, Integer> info = new Pair<>(0L, 0);
        return cloudServers[prefs.getCloudSignInId()] != null &&
                cloudServers[prefs.getCloudSignInId()].isSignInFully() ?
                new Pair<>(cloudServers[prefs.getCloudSignInId()].lastBackupDate,
                        cloudServers[prefs.getCloudSignInId()].totalFilesCount)
                : info;
    }

    public int getListForBackUpSize() {
        return listForBackup.size();
    }

    /**
     * Deferred work item: either a track, whose backupChangesStatus says upload or delete, or a
     * typed path with no track.
     */
    class Job {

        LocalTrack track;
        int type;
        String path;

        Job(LocalTrack track) {
            this.track = track;
        }

        Job(int jobType, String path) {
            this.type = jobType;
            this.path = path;
        }

        /**
         * Track jobs are equal when their tracks are equal, so contains and remove on the queue
         * find an existing track job through a new wrapper. Path jobs fall back to identity and
         * are never merged.
         */
        @Override
        public boolean equals(Object o) {
            if (o == null)
                return false;
            if (o instanceof Job && track != null && ((Job) o).track != null)
                return track.equals(((Job) o).track);
            else return super.equals(o);
        }
    }

    /**
     * An image file plus a flag that lets a retried backup skip images already uploaded; the flags
     * are lost when the image list is rebuilt.
     */
    class EntityImage {
        File file;
        boolean backedUp = false;

        EntityImage(File file) {
            this.file = file;
        }
    }

    /**
     * Message to BackUpActivity. Each constructor sets event and fills one field group: msg, id,
     * progress values with text, isLoading, or a list.
     */
    public class BackUpEvent {
        public int event;
        public int progress1;
        public int id;
        public int progress2;
        public String msg;
        public Pair<Long, Integer> backupInfo;
        public boolean isLoading;
        public ArrayList<String> list;

        BackUpEvent(int event, String msg) {
            this(event);
            this.msg = msg;
        }

        BackUpEvent(int event, int id) {
            this(event);
            this.id = id;
        }

        BackUpEvent(int event, int progress1, int progress2, String progressMessage) {
            this(event);
            this.progress1 = progress1;
            this.progress2 = progress2;
            this.msg = progressMessage;
        }

        BackUpEvent(int event) {
            this.event = event;
        }

        BackUpEvent(int event, boolean msg) {
            this(event);
            this.isLoading = msg;
        }

        BackUpEvent(int event, ArrayList<String> result) {
            this(event);
            this.list = result;
        }
    }

    @Override
    public int cancelDownloadProcess(long id, boolean needToDeleteFile) {
        return 0;
    }

    /**
     * Works through the deferred job queue on the pool thread. Every early exit clears handler and
     * deferredWorkThread, so the next setDeferredWork can schedule a new round.
     */
    class DeferredWorkThread extends Thread {
        private LinkedBlockingQueue<Job> queue;

        DeferredWorkThread(LinkedBlockingQueue<Job> list) {
            this.queue = list;
        }

        @Override
        public void run() {
            // Persisting MODE_BACKUP_DEFERRED lets an interrupted round be resumed from
            // onConnectionChanged or on activity start.
            mode = MODE_BACKUP_DEFERRED;
            prefs.setBackupMode(mode);
            isProcessing = true;
            if (!canContinueWithoutWiFi()) {
                isProcessing = false;
                handler = null;
                deferredWorkThread = null;
                return;
            }
            CustomCloudBackUp cloudBackUp = cloudServers[prefs.getCloudSignInId()];
            DataBaseHelper db = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());
            if (cloudBackUp == null) {
                initCloudServerIfSignInBefore(RingtoneApplication.getApplicationInstance().getCurrentActivity());
                cloudBackUp = cloudServers[prefs.getCloudSignInId()];
            }
            if (!cloudBackUp.isSignInFully()) {
                isProcessing = false;
                handler = null;
                deferredWorkThread = null;
                return;
            }
            CustomCloudBackUp.BackupError error;
            // A failed server check skips the queue and the final success block. The queue is kept
            // for a later round.
            if ((error = cloudBackUp.prepareForBackup()) != null) {//check backup server
                if (error.needToRetryRequest)
                    retryBackupRequestIfNeeded(error);
                else breakBackupProcessAndSendErrorEvent(error, 900, null, 0);
            }
            // The counter is set to 0 rather than 1, so the first retry in this round fires with
            // no delay and four attempts happen before the abort.
            if (error == null)
                BACK_OFF_COUNT = 0;
            completedBackup = 0;
            if (error == null && !queue.isEmpty())
                do {
                    // The head job stays in the queue until it finishes, so a job that failed is
                    // still first for the next round.
                    Job job = queue.peek();
                    if (job.track != null) {
                        completedBackup++;
                        // Deletions use the old path when the track was moved, and they are
                        // removed from the queue without waiting for the cloud result.
                        if (job.track.backupChangesStatus == WORK_TYPE_DELETE_FILE) {
                            cloudBackUp.deleteTrackFromCloud(job.track.oldPath == null ? job.track.getPath() : job.track.oldPath);
                            db.removeRowFromDeferredWork(job.track.getPath());
                            queue.remove(job);
                        } else {
                            if (new File(job.track.getPath()).exists()) {
                                error = cloudBackUp.saveTrackToCloud(job.track);
                            } else {
                                db.removeRowFromDeferredWork(job.path);
                                queue.remove(job);
                                continue;
                            }
                            if (error != null) {
                                if (error.needToRetryRequest)
                                    retryBackupRequestIfNeeded(error);
                                else {
                                    long size = new File(job.track.getPath()).exists() ? new File(job.track.getPath()).length() : 0;
                                    breakBackupProcessAndSendErrorEvent(error, 990, job.track.getPath(), size);
                                }
                                break;
                            }
                            // The uploaded track goes straight to IN_BACKUP_LIST with its pending
                            // change cleared, and is saved.
                            job.track.backupStatus = IN_BACKUP_LIST;
                            job.track.oldPath = null;
                            job.track.backupChangesStatus = -1;
                            db.updateBackupTrack(job.track);
                            queue.remove(job);
                            BACK_OFF_COUNT = 0;
                        }
                    } else if (job.type == WORK_TYPE_DELETE_FILE) {
                        cloudBackUp.deleteTrackFromCloud(job.path);
                        db.removeRowFromDeferredWork(job.path);
                        queue.remove(job);
                    }
                } while (!queue.isEmpty());
            // Only a round that ended without an error refreshes the cloud info, clears the
            // deferred time and finishes the backup.
            if (error == null) {
                cloudBackUp.getLastBackedUpInfo();
                prefs.setDeferredWorkTime(-1);
                finishBackup();
            }
            handler = null;
            deferredWorkThread = null;
        }
    }

    /**
     * Applies a change to many tracks, but only when auto backup has started and the selected
     * server signed in before. Each track's change status is only raised, never lowered; for
     * example, a pending 1 with a new 2 becomes 2, while a pending 2 stays 2 when 1 arrives.
     */
    public void initAutoBackupIfNeeded(ListHolder<Track> tracks, int changesStatus) {
        if (needToStarAutoBackup() && cloudServers[prefs.getCloudSignInId()] != null && cloudServers[prefs.getCloudSignInId()].isSignInBefore()) {
            for (Track track : tracks) {
                if (((LocalTrack) track).backupChangesStatus < changesStatus)
                    ((LocalTrack) track).backupChangesStatus = changesStatus;
                setDeferredWork((LocalTrack) track, true);
            }
        }
    }

    public void initAutoBackupIfNeeded(LocalTrack track, boolean needToSaveDb) {
        setDeferredWork(track, needToSaveDb);
    }

    /**
     * Queues a path-only job, such as a deletion of a file that has no track object.
     */
    public void initAutoBackupIfNeeded(int changesStatus, String path) {
        setDeferredWork(null, changesStatus, path, false);
    }

    public void getBackedUpList() {
        runInThread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> list = cloudServers[prefs.getCloudSignInId()] != null &&
                        cloudServers[prefs.getCloudSignInId()].isSignInFully() ? cloudServers[prefs.getCloudSignInId()].getBackedUpList() : null;
                sendActivityCallback(new BackUpEvent(GET_BACKED_UP_LIST, list));
            }
        });
    }

    private void setDeferredWork(LocalTrack track, boolean needToSaveDb) {
        setDeferredWork(track, -1, null, needToSaveDb);
    }

    /**
     * Registers for connectivity, optionally saves the track's status and path, adds the job, and
     * makes sure one delayed run is scheduled.
     */
    private void setDeferredWork(final LocalTrack track, final int changesStatus, final String path, boolean needToSaveDb) {
        RingtoneApplication.getApplicationInstance().addConnectivityListener(this);
        if (track != null && needToSaveDb) {
            DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).updateBackupStatusAndPath(track);
        }
        // With no stored time, the run is set for one minute from now. With a time already passed,
        // it waits 10 seconds. With a time still ahead, it waits the remainder; for example, 25
        // seconds ahead gives a 25000 ms delay.
        long delay = 60 * 1000;//set default delay to 1 minute

        if (!prefs.hasDeferredWorkTime()) {
            prefs.setDeferredWorkTime(System.currentTimeMillis() + delay);
        } else {
            delay = (System.currentTimeMillis() - prefs.getDeferredJobTime()) >= 0 ? 10000 : Math.abs(prefs.getDeferredJobTime() - System.currentTimeMillis());
        }
        try {
            if (track != null) {
                // Track jobs are added only once per track, while path jobs are always appended.
                // The queue has no capacity limit, so put does not block here.
                if (!deferredWorkList.contains(new Job(track)))
                    deferredWorkList.put(new Job(track));
            } else if (path != null)
                deferredWorkList.put(new Job(changesStatus, path));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // The timer is posted only when none is pending. If it fires during another run it just
        // clears handler, and the queued jobs wait for the next setDeferredWork or finishBackup.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isProcessing) {
                        if (cloudServers[prefs.getCloudSignInId()] == null)
                            initCloudServerIfSignInBefore(RingtoneApplication.getApplicationInstance().getCurrentActivity());
                        if (!cloudServers[prefs.getCloudSignInId()].isSignInBefore()) return;
                        // The worker is submitted to the shared pool and not started as its own
                        // thread, so it runs after any queued preference save.
                        if (deferredWorkThread == null) {
                            deferredWorkThread = new DeferredWorkThread(deferredWorkList);
                            pool.submit(deferredWorkThread);
                        }
                    } else handler = null;
                }
            }, delay);
        }
    }

    /**
     * Reaches the GoogleDrive class only through reflection. It reads its static ID and
     * REQUEST_CODE_SIGN_IN fields and its (Activity, BackUpHelper) constructor. Any failure is
     * thrown to the BackUpHelper constructor, which then leaves Google Drive out.
     */
    public class GoogleDriveWrapper {
        int id;
        int requestCode;
        Class clazz;
        Constructor constructor;


        @SuppressWarnings("unchecked")
        GoogleDriveWrapper() throws Exception {
            clazz = Class.forName("com.mp3.music.player.invenio.backup.servers.GoogleDrive");
            id = clazz.getDeclaredField("ID").getInt(null);
            requestCode = clazz.getDeclaredField("REQUEST_CODE_SIGN_IN").getInt(null);
            constructor = clazz.getDeclaredConstructor(Activity.class, BackUpHelper.class);
        }

        /**
         * Creates a new GoogleDrive instance each call; the caller casts it to CustomCloudBackUp.
         */
        Object getObject(Activity activity, BackUpHelper helper) throws Exception {
            return constructor.newInstance(activity, helper);
        }
    }
}
