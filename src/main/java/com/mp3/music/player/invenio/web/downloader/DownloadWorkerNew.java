/*
 * Runs downloads with the platform DownloadManager. startDownload puts tracks in a blocking queue,
 * and a background thread takes them one at a time. A track with an http direct link is downloaded
 * at once. A track without one is first resolved through the selected music server, and the
 * outcome is posted to the handler as LINK_RESOLVED or LINK_FAILED. downloadTrack enqueues the
 * request, registers a DownloadReceiver lazily, and starts a CHECK_PROGRESS loop on the handler.
 * Each poll reports progress to the callbacks and schedules the next poll one second later, until
 * the track reaches status 2 or 6, DownloadManager reports success or failure, or too many polls
 * show zero progress. A non-null downloadReceiver is what isDownloadingNow reports.
 */
package com.mp3.music.player.invenio.web.downloader;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerFactory;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.musicServers.MusicServersList;

import java.io.File;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

class DownloadWorkerNew extends DownloadWorker implements Handler.Callback {
    private RingtoneApplication inst;
    private Handler handler;
    private Set<DownloadCallback> downloadCallbacks;
    private DownloadReceiver downloadReceiver;
    private LinkedBlockingQueue<RemoteTrack> downloadBlockingQueue;
    private final int LINK_RESOLVED = 1;
    private final int LINK_FAILED = 2;
    private final int LINK_PREPARE = -1;
    /**
     * startDownload refuses a track only when the queue already holds more than 5. A sixth track
     * is still added at size 5, so up to six can wait at once.
     */
    private final int MAX_DNLDS = 5;
    private final int CHECK_PROGRESS = 6;
    /**
     * A download is removed once it has had more than 100 zero-progress polls, that is on the
     * 101st. At one poll per second this is roughly 101 seconds with no progress.
     */
    private final int MAX_ZERO_PROGRESS_DNLD_ATTEMTS = 100;
    private final long APPLOXIMATE_SPACE_AVAILABLE_TO_WARN_USER = 50000000;
    String HACK_STUFF = "_";

    DownloadWorkerNew() {
        LOG_TAG = this.getClass().getSimpleName();
        inst = RingtoneApplication.getApplicationInstance();
        // Handler(this) binds to the Looper of the thread that builds this worker, so it must be
        // built on a thread with a Looper. handleMessage and every posted Runnable run there.
        handler = new Handler(this);
        downloadCallbacks = new HashSet<>();
        downloadBlockingQueue = new LinkedBlockingQueue<>();
        // The consumer thread loops forever, and nothing in this class stops it.
        Thread downloadThread = new Thread(new DownloadRunnable(downloadBlockingQueue));
        downloadThread.start();
    }

    boolean isQueueEmpty() {
        return downloadBlockingQueue.isEmpty();
    }

    /**
     * Clears the field as well, so isDownloadingNow turns false and the next downloadTrack
     * registers a new receiver.
     */
    void unregisterReceiver() {
        inst.unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
    }


    @Override
    public long startDownload(RemoteTrack track) {
        // When the queue is full, the toast is the only effect for this track. The channel setup
        // still runs and the track's id is still returned.
        if (downloadBlockingQueue.size() > MAX_DNLDS) {
            CustomToast.makeText(inst, String.format(SecureConstants.getInstance().MAXIMUM_PROCESSES, MAX_DNLDS), Toast.LENGTH_LONG).show();
        } else {
            downloadBlockingQueue.add(track);
        }
        if (null == notificationManager) {
            notificationManager = (NotificationManager) inst.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        // The progress channel is resolved on every call and stored back in its slot.
        // showNotification uses its id on newer Android versions.
        notificationChannels[DOWNLOAD_PROGRESS_CHANNEL] = Utils.resolveNotificationChannel(notificationChannels[DOWNLOAD_PROGRESS_CHANNEL], notificationChannelsIds[DOWNLOAD_PROGRESS_CHANNEL], notificationManager);
        return track.getLongId();
    }

    @Override
    public boolean isDownloadingNow() {
        return null != downloadReceiver;
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message this class sends to the handler carries a ResultObject, so the cast holds
        // for all three codes.
        final ResultObject result = (ResultObject) message.obj;
        switch (message.what) {
            case LINK_RESOLVED:
                // For LINK_RESOLVED, showNotification cancels the ongoing "preparing" notification
                // rather than posting one.
                showNotification(result.track, message.what, result.errorMsg);
                result.track.downloadStatus = 5;
                try {
                    downloadTrack(result.track);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (null != downloadReceiver) {
                        downloadReceiver.cancelDownloadProcess(result.id);
                    }
                }
                break;
            case LINK_FAILED:
                result.track.downloadStatus = 5;
                showNotification(result.track, message.what, result.errorMsg);
                break;
            case CHECK_PROGRESS:
                // Status 2 comes from completeDownloadTrack and status 6 from downloadTrackFailed.
                // Either one ends this track's loop, because no next poll is scheduled.
                if (result.track.downloadStatus != 2 &&
                        result.track.downloadStatus != 6) {
                    result.track.downloadStatus = 4;
                    try {
                        if (null != downloadReceiver) {
                            // result.status and result.progress are read right after this call.
                            downloadReceiver.checkProgress(inst, result);
                            // On failure the download is dropped from the receiver, from disk and
                            // from DownloadManager. No next poll is scheduled.
                            if (result.status == DownloadManager.STATUS_FAILED) {
                                RemoteTrack track = downloadReceiver.cancelDownloadProcess(result.id);
                                deleteFailedDownloadFileOnDisk(track, false);
                                DownloadManager downloadManager = (DownloadManager) inst.getSystemService(Context.DOWNLOAD_SERVICE);
                                downloadManager.remove(result.id);
                            } else if (result.status != DownloadManager.STATUS_SUCCESSFUL) {
                                for (DownloadCallback callback : downloadCallbacks) {
                                    callback.onDownloadEvent(result.track, result.progress);
                                }
                                if (result.progress == 0) {
                                    result.zeroProgressAttemts++;
                                }
                                if (result.zeroProgressAttemts > MAX_ZERO_PROGRESS_DNLD_ATTEMTS) {
                                    DownloadManager downloadManager = (DownloadManager) inst.getSystemService(Context.DOWNLOAD_SERVICE);
                                    downloadManager.remove(result.id);
                                    RemoteTrack track = downloadReceiver.cancelDownloadProcess(result.id);
                                    deleteFailedDownloadFileOnDisk(track, false);
                                }
                                // The one-second wait runs on a throwaway thread so the handler
                                // thread is never blocked. wait(1000) on the runnable's own
                                // monitor has no notifier, so it works as a timed sleep. The same
                                // ResultObject is posted back, which keeps zeroProgressAttemts
                                // counting across polls.
                                Runnable r = new Runnable() {
                                    @Override
                                    public void run() {
                                        synchronized (this) {
                                            try {
                                                this.wait(1000);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        Message.obtain(handler, CHECK_PROGRESS, result).sendToTarget();
                                    }
                                };

                                Thread waitThread = new Thread(r);
                                waitThread.start();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;

        }
        return false;
    }

    void completeDownloadTrack(RemoteTrack track) {
        track.downloadStatus = 2;
        // No poll is removed here, as the other downloads' polls share the message code; this
        // track's next poll sees its status and stops.
        for (DownloadCallback callback : downloadCallbacks) {
            callback.onDownloadEvent(track, 100);
        }
    }

    /**
     * Callbacks get progress 100 for both success and failure. They must read downloadStatus (2 or
     * 6) to tell the two apart.
     */
    void downloadTrackFailed(RemoteTrack track) {
        track.downloadStatus = 6;
        for (DownloadCallback callback : downloadCallbacks) {
            callback.onDownloadEvent(track, 100);
        }
    }

    /**
     * Called both from the background thread, for direct http links, and from handleMessage, after
     * link resolution. Errors from URI parsing or from the enqueue call propagate to the caller.
     */
    private void downloadTrack(RemoteTrack track) throws Exception {
        Uri downloadUri = Uri.parse(track.getDirectUri());
        // Makes sure the public Music directory exists. The mkdirs result is ignored.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).mkdirs();

        if (null == downloadReceiver) {
            downloadReceiver = new DownloadReceiver(this);
            inst.getApplicationContext().registerReceiver(downloadReceiver,
                    new IntentFilter(SecureConstants.getInstance().ACTION_DOWNLOAD_COMPLETE));
        }

        DownloadManager downloadManager = (DownloadManager) inst.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(
                downloadUri).setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_MOBILE
                        | DownloadManager.Request.NETWORK_WIFI)
                .setAllowedOverRoaming(true).setTitle(SecureConstants.getInstance().DOWNLOAD + " " + track.getName())
                .setDescription(SecureConstants.getInstance().DOWNLOAD + " " + track.getName());
        // The destination folder comes from the preference stored under "d_path".
        String homeFolder = appPrefsInstance.getHomeFolder("d_path");

        Constants.getInstance().getClass();
        // Drops one trailing slash, so "/storage/emulated/0/Music/" becomes
        // "/storage/emulated/0/Music" and the joins below add exactly one "/".
        if (homeFolder.endsWith("/")) {
            homeFolder = homeFolder.substring(0, homeFolder.length() - 1);
        }
        Constants.getInstance().getClass();
        request.setMimeType("audio/mp3");
        String currentPlaylistDir = null;
        boolean isInInternalStorage = false;
        try {
            File file = new File(homeFolder);
            // A folder the app can write to directly is treated as internal storage. Any exception
            // leaves the flag false.
            if (file.canWrite()) {
                isInInternalStorage = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isInInternalStorage) {
            // Removes the internal storage root from the front, so this assumes homeFolder starts
            // with that root. For example, root "/storage/emulated/0" and home
            // "/storage/emulated/0/Music" give "/Music", which is passed as the public directory.
            currentPlaylistDir = homeFolder.substring(StorageHelper.getInstance().getInternalStorageDirectory().length());
            Constants.getInstance().getClass();
            request.setDestinationInExternalPublicDir(currentPlaylistDir, track.getName() + ".mp3" + HACK_STUFF);
        } else {
            boolean isSdcardWrittable = false;
            // A folder under external storage needs a granted tree URI. Without one, the current
            // activity, if any, is asked for it, and the method returns without enqueuing or
            // notifying callbacks.
            if (homeFolder.startsWith(StorageHelper.getInstance().getExternalStorageDirectory())) {
                if (appPrefsInstance.isTreeUriGranted()) {
                    isSdcardWrittable = true;
                } else {
                    NeedPermissionActivity needPermissionActivity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
                    if (null != needPermissionActivity) {
                        needPermissionActivity.getSdcardWrittableUri();
                    }
                    return;
                }
            }
            // A non-writable folder outside external storage leaves the flag false, so the error
            // toast is shown and nothing is enqueued.
            if (isSdcardWrittable) {
                String newFileName = track.getName() + ".mp3" + HACK_STUFF;
                newFileName = FileManagerFactory.initializeFileManager().getEditedFileNameIfSameNameExistsInCurrentDirectory(newFileName, homeFolder);

                Constants.getInstance().getClass();
                String fileName = homeFolder + "/" + newFileName;
                track.___setPath(fileName);
                Constants.getInstance().getClass();
                fileName = "file://" + fileName;
                request.setTitle(newFileName).setDestinationUri(Uri.parse(fileName));

            } else {
                CustomToast.makeText(inst, inst.getCustomString(R.string.rrero), Toast.LENGTH_SHORT).show();
                return;
            }
        }


        // The DownloadManager id keys the receiver's track list. The first CHECK_PROGRESS message
        // is sent at once, and later ones follow once per second from handleMessage.
        long result = downloadManager.enqueue(request);
        downloadReceiver.addTrackToDownloadList(result, track);
        track.downloadStatus = 1;
        for (DownloadCallback callback : downloadCallbacks) {
            callback.onDownloadEvent(track, 0);
        }
        handler.sendMessage(Message.obtain
                (handler, CHECK_PROGRESS,
                        new ResultObject(result, track)));
    }

    /**
     * The notification id is the track id cast to int. For LINK_RESOLVED it cancels that
     * notification. For LINK_PREPARE it posts an ongoing "preparing" notice. For LINK_FAILED it
     * posts an auto-cancelling error titled with the prefix plus the track name, whose text is the
     * error message or else the track name.
     */
    private void showNotification(RemoteTrack track, int downloadStep, String errorMsgPrepare) {
        NotificationManager notifManager = (NotificationManager)
                inst.getSystemService(Context.NOTIFICATION_SERVICE);
        if (downloadStep != LINK_RESOLVED) {
            Notification.Builder notBuilder;
            // Above N_MR1, that is API 26 and later, a channel id is required. Every notification
            // here uses the progress channel's id.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                notBuilder = new Notification.Builder(inst, notificationChannelsIds[DOWNLOAD_PROGRESS_CHANNEL]);
            } else {
                notBuilder = new Notification.Builder(inst);
            }
            notBuilder.setSmallIcon(R.mipmap.icon_small)
                    .setContentTitle(downloadStep == LINK_PREPARE ? inst.getCustomString(R.string.nprreipga) : SecureConstants.getInstance().DOWNLOAD_PREPARE_ERROR + track.getName())
                    .setContentText(null == errorMsgPrepare ? track.getName() : errorMsgPrepare)
                    .setOngoing(downloadStep == LINK_PREPARE)
                    .setAutoCancel(downloadStep == LINK_FAILED);
            notifManager.notify((int) track.getLongId(), notBuilder.build());
        } else {
            notifManager.cancel((int) track.getLongId());
        }
    }

    /**
     * Runs on the background thread started in the constructor. take blocks until a track is
     * queued. Any exception is printed and the loop goes on to the next track.
     */
    private class DownloadRunnable implements Runnable {

        private LinkedBlockingQueue<RemoteTrack> queue;

        public DownloadRunnable(LinkedBlockingQueue<RemoteTrack> queue) {
            this.queue = queue;
        }

        @Override
        public void run() {
            while (true) {
                try {
                    RemoteTrack track = queue.take();
                    if (null != track) {
                        if (null != track.getDirectUri()) {
                            // Only links that start with the HTTP constant are downloaded. Any
                            // other scheme gets a toast, which is posted to the handler because
                            // this thread has no Looper.
                            if (track.getDirectUri().toString().startsWith(SecureConstants.getInstance().HTTP)) {
                                downloadTrack(track);
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CustomToast.makeText(inst, SecureConstants.getInstance().DIALOG_CORRUPTED_FILE, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } else {
                            showNotification(track, LINK_PREPARE, null);
                            // Link resolution runs here off the handler thread. A null error
                            // message counts as success. The result is then handed back to the
                            // handler thread by message.
                            String errorMessage = MusicServersList.getInstance().getSelectedServer().updateTrackTags(track, -1);
                            ResultObject object = new ResultObject(track, errorMessage);
                            if (null == errorMessage) {
                                handler.obtainMessage(LINK_RESOLVED, object).
                                        sendToTarget();
                            } else {
                                handler.obtainMessage(LINK_FAILED, object).sendToTarget();
                            }
                        }
                    } else {
                        CustomToast.makeText(inst, SecureConstants.getInstance().DIALOG_CORRUPTED_FILE, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void addDownloadCallback(DownloadCallback callback) {
        // Callbacks are kept in a HashSet, so adding the same callback twice registers it once.
        downloadCallbacks.add(callback);
    }

    @Override
    public void removeDownloadCallback(DownloadCallback callback) {
        downloadCallbacks.remove(callback);
    }
}
