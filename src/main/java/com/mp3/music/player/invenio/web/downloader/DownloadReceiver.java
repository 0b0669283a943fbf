/*
 * Handles the system's download-finished broadcasts for downloads that DownloadWorkerNew queues,
 * with the worker registering each track under its download id through addTrackToDownloadList. On
 * success it renames the file to drop the last character of its path, stores the track in the
 * database and the media store, posts a notification that opens the player, and asks the media
 * scanner to index the file. On failure it posts a failure notification, reports the track to the
 * worker and deletes the partial file. checkProgress polls one download's status and percentage
 * into a ResultObject. Once the worker's queue and the id map are both empty, the worker is told
 * to unregister this receiver.
 */
package com.mp3.music.player.invenio.web.downloader;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.LongSparseArray;

import androidx.core.app.TaskStackBuilder;
import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.fileexplorer.FileManagerFactory;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.debug.DebugInfoCollector;

import java.io.File;
import java.net.URLDecoder;

public class DownloadReceiver extends BroadcastReceiver {

    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Owner of the notification channels and the queue; it is told of each completed or failed
     * track.
     */
    private DownloadWorkerNew downloadWorker;
    /**
     * Tracks still in flight, keyed by their download id; entries leave on success, on failure or
     * on cancel.
     */
    private LongSparseArray<RemoteTrack> trackToDownload;

    DownloadReceiver(DownloadWorkerNew downloadWorker) {
        this.downloadWorker = downloadWorker;

        trackToDownload = new LongSparseArray<>();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DownloadManager.Query query = new DownloadManager.Query();
        // The key is the value of DownloadManager.EXTRA_DOWNLOAD_ID; the id selects the single row
        // queried below.
        long refid = intent.getLongExtra("extra_download_id", 16);
        NotificationManager nMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        query.setFilterById(refid);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = null;
        try {
            c = manager.query(query);
            // With no row for this id, neither branch runs and only the cleanup in finally
            // happens.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {

                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Success notifications use channel slot 1; getNotification is called with
                        // nameIndex 1 to match.
                        downloadWorker.notificationChannels[1] = Utils.resolveNotificationChannel(downloadWorker.notificationChannels[1], downloadWorker.notificationChannelsIds[1], nMgr);
                        String tit = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        String uriActual = URLDecoder.decode(uri, "UTF-8");
                        if (uriActual.startsWith("file://")) {
                            uriActual = uriActual.substring(7);
                            uri = uriActual;
                        }
                        // rename the downloaded file to its path without the last character
                        int failure = -1;
                        try {
                            DebugInfoCollector.getInstance().setScannerInfo("1 : " + this + " > " + uriActual + "   ");
                            File temp = new File(uriActual);
                            DebugInfoCollector.getInstance().setScannerInfo(" exists " + temp.exists());
                            // A directly writable file is renamed with File; otherwise the rename
                            // goes through a DocumentFile obtained from the path.
                            if (temp.canWrite()) {
                                // Example: "/storage/Music/a.mp3x" becomes "/storage/Music/a.mp3".
                                uriActual = uriActual.substring(0, uriActual.length() - 1);
                                File temp2 = new File(uriActual);
                                boolean success = temp.renameTo(temp2);
                                if (success) {
                                    temp.delete();
                                } else {
                                    failure = 1;
                                }
                            } else {
                                DebugInfoCollector.getInstance().setScannerInfo("2 : " + this + " > " + uriActual + "   ");
                                DocumentFile documentFile = Utils.getDocumentFileFromTree(uriActual);
                                if (documentFile != null) {
                                    try {
                                        uriActual = uriActual.substring(0, uriActual.length() - 1);
                                        // DocumentFile renames take only a display name, so the
                                        // file name is taken from the shortened path.
                                        documentFile.renameTo(DataLoader.getFileNameFromPath(uriActual, null));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        failure = 2;
                                    }
                                } else {
                                    failure = 3;
                                }
                            }
                        } catch (Exception e) {
                            failure = 4;
                        } finally {
                            // uri keeps the original path if any step failed, so the later steps
                            // still point at the file that exists.
                            if (failure > 0) {
                                DebugInfoCollector.getInstance().setScannerInfo("HACK FAILED : " + failure + "    ");
                            } else {
                                uri = uriActual;
                            }
                        }

                        // Below API 20 the path is resolved again through DataLoader.getPath from
                        // the parsed URI.
                        if (Build.VERSION.SDK_INT < 20) {
                            DataLoader dataLoader = ((RingtoneApplication) RingtoneApplication.getApplicationInstance())
                                    .getDataLoaderInstance();
                            uri = dataLoader.getPath(Uri.parse(uri));
                        }
                        // The track is null when this id was never registered; the database write
                        // is then skipped.
                        RemoteTrack remoteTrack = trackToDownload.get(refid);
                        try {
                            if (remoteTrack != null) {
                                remoteTrack.setLocalDownloadedUri(String.valueOf(uri));
                                DataBaseHelper.getInstance(context).saveDownloadedTrack(remoteTrack);
                            }
                            boolean trackIsAdded = false;
                            try {
                                File file = new File(uri);
                                long lastModified = file.lastModified();
                                // When remoteTrack is null, reading displayName throws; the catch
                                // below swallows it, so no notification is posted, but the scan in
                                // finally still runs.
                                LocalTrack track = new LocalTrack(lastModified, remoteTrack.displayName, uri);
                                DataLoader dataLoader1 = ((RingtoneApplication) RingtoneApplication.getApplicationInstance())
                                        .getDataLoaderInstance();
                                long result1 = dataLoader1.addNewTrackToMediaStore(track);

                                // trackIsAdded is set only when the media store call returns more
                                // than 200; it is used only in the debug info below.
                                if (result1 > 200) {
                                    trackIsAdded = true;
                                } else {
                                    trackIsAdded = false;
                                }
                                PendingIntent intentPending = sendDownloadFinishedNotification(context, Uri.parse(track.getDirectUri()));
                                // The notification id is the download id cast to int, so a later
                                // notification for the same id replaces this one.
                                nMgr.notify((int) refid, getNotification(intentPending, SecureConstants.getInstance().DOWNLOAD_COMPLETED + " : " + Environment.DIRECTORY_MUSIC, tit, SecureConstants.getInstance().DOWNLOADING, R.mipmap.icon_small, context, (int) refid, 1));

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                DebugInfoCollector.getInstance().setScannerInfo(" " + this + " trackIsAdded " + trackIsAdded);
                                // The scan runs even when the media store insert or the
                                // notification failed.
                                MediaScannerConnection.scanFile(context.getApplicationContext(),
                                        new String[]{uri}, null, null);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {

                            // These steps run whatever happened above, so the worker always learns
                            // that the track ended and the id leaves the map.
                            downloadWorker.completeDownloadTrack(remoteTrack);
                            trackToDownload.remove(refid);
                            if (downloadWorker.isQueueEmpty() && trackToDownload.size() == 0) {
                                downloadWorker.unregisterReceiver();
                            }
                        }
                        break;
                    case DownloadManager.STATUS_FAILED:
                        // Failure notifications use channel slot 2, matching nameIndex 2 below.
                        downloadWorker.notificationChannels[2] = Utils.resolveNotificationChannel(downloadWorker.notificationChannels[2], downloadWorker.notificationChannelsIds[2], nMgr);
                        String title2 = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                        String description = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                        String uriDeletePart = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

                        String ttl = ((RingtoneApplication) RingtoneApplication.getApplicationInstance())
                                .getCustomString(R.string.rrero);
                        String reason_f = SecureConstants.getInstance().DOWNLOADING ;
                        // A null PendingIntent means tapping only dismisses the notification,
                        // because auto-cancel is set.
                        nMgr.notify((int) refid, getNotification(null, ttl, title2, reason_f, R.mipmap.icon_small,
                                context, (int) refid, 2));

                        // The map entry is removed and the worker is told before the partial file
                        // is deleted.
                        downloadFailed(refid);
                        FileManagerFactory.initializeFileManager().deleteTarget(uriDeletePart, null);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
            // This runs for every broadcast, including ones with no row or an unhandled status, so
            // the receiver is released once nothing is pending.
            if (downloadWorker.isQueueEmpty() && trackToDownload.size() == 0) {
                downloadWorker.unregisterReceiver();
            }
        }

    }

    /**
     * Must be called with the id the DownloadManager returned, or onReceive will not find the
     * track.
     */
    void addTrackToDownloadList(long id, RemoteTrack remoteTrack) {
        trackToDownload.append(id, remoteTrack);
    }

    /**
     * Writes the current status into resultObject and, unless the download failed, its percentage.
     * A failed download has its partial file deleted here.
     */
    void checkProgress(Context context, ResultObject resultObject) {

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(resultObject.id);
        Cursor c = null;
        try {
            c = manager.query(q);
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                resultObject.status = status;
                if (status == DownloadManager.STATUS_FAILED) {
                    String uriDeletePart = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                    FileManagerFactory.initializeFileManager().deleteTarget(uriDeletePart, null);
                } else {
                    long bytes = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    long total = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Example: 512 of 2048 bytes gives 25. If total is 0 the division throws, the
                    // catch swallows it, and progress keeps its previous value while status is
                    // already set.
                    int progress = (int) (bytes * 100 / total);
                    resultObject.progress = progress;
                }

            } else {
                // no entry left for this id: treat the download as finished
                resultObject.status = DownloadManager.STATUS_SUCCESSFUL;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null)
                c.close();
        }

    }

    /**
     * Builds a notification whose channel comes from
     * downloadWorker.notificationChannelsIds[nameIndex] on API 26 and above, where channels are
     * required. Null title, text or intent are simply not set. Lights, timestamp and ticker text
     * are applied to the built object.
     */
    private Notification getNotification(PendingIntent intent, String contantTitle, String contantText, String tikerText, int iconRes, Context context, int notycount, int nameIndex) {
        Notification notification;
        Notification.Builder nb;
        if (Build.VERSION.SDK_INT > 25) {
            nb = new Notification.Builder(RingtoneApplication.getApplicationInstance(), downloadWorker.notificationChannelsIds[nameIndex]);
        } else {
            nb = new Notification.Builder(RingtoneApplication.getApplicationInstance());

        }
        if (intent != null)
            nb.setContentIntent(intent);

        if (contantTitle != null) {
            nb.setContentTitle(contantTitle);
        }

        if (contantText != null) {
            nb.setContentText(contantText);
        }
        nb.setSmallIcon(iconRes);

        nb.setAutoCancel(true);

        notification = nb.build();
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.when = System.currentTimeMillis();
        notification.tickerText = tikerText;

        return notification;
    }

    /**
     * Makes the tap action for a finished download: MusicPlayerActivity is opened on top of its
     * declared parent stack, with the track URI as data and a marker extra.
     */
    private PendingIntent sendDownloadFinishedNotification(Context context, Uri incomingTrackUri) {
        Intent closeIntent = new Intent(context, MusicPlayerActivity.class);
        closeIntent.putExtra("whcta", "exdc");
        closeIntent.setData(incomingTrackUri);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        stackBuilder.addParentStack(MusicPlayerActivity.class);
        stackBuilder.addNextIntent(closeIntent);

        // Request code 0 with FLAG_UPDATE_CURRENT means every call shares one PendingIntent, so
        // the newest call's URI replaces that of earlier notifications.
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Treats a cancel as a failure. The id leaves the map, the worker is told, and the failure
     * notification is posted under the same id. It returns the track, or null with no notification
     * if the id was not pending.
     */
    public RemoteTrack cancelDownloadProcess(long refid) {
        RemoteTrack track = downloadFailed(refid);
        if (track == null) {
            return null;
        }

        Context ctx = RingtoneApplication.getApplicationInstance();
        String rt = ((RingtoneApplication) ctx)
                .getCustomString(R.string.rrero);
        String title2 = track.getName();
        String reason_f = SecureConstants.getInstance().DOWNLOADING;
        NotificationManager nMgr = (NotificationManager) ctx
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getNotification(null, rt, title2, reason_f, R.mipmap.icon_small,
                ctx, (int) refid, 2);

        nMgr.notify((int) refid, notification);
        return track;
    }

    /**
     * Looks up, reports and removes the track for this id; an unknown id changes nothing and
     * returns null.
     */
    private RemoteTrack downloadFailed(long refid) {
        RemoteTrack trackWhatFailed = trackToDownload.get(refid);
        if (trackWhatFailed != null) {
            downloadWorker.downloadTrackFailed(trackWhatFailed);
            trackToDownload.remove(refid);
        }


        return trackWhatFailed;

    }
}
