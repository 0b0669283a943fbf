/*
 * Hands remote tracks to a shared parallel downloader and reacts to the lifecycle events it
 * reports back: started, progress, complete, error and canceled. For each event it posts, replaces
 * or cancels a system notification keyed by the track's long id, sets track.downloadStatus and
 * notifies every registered DownloadCallback. idToNotificationMap is the shared state that ties
 * these together. Start adds the id, completion and error remove it, and progress and completion
 * return early for ids that are not present. startDownload lazily creates the map and the
 * notification manager, so it has to run before the downloader fires any event. On completion the
 * file is size-checked, saved to the database, registered with the media store, and a finished
 * notification is posted one second later.
 */
package com.mp3.music.player.invenio.web.downloader;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.LongSparseArray;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Gets download events from Custom_ParallelDownloader and connectivity changes through
 * Custom_CBReceiver. LOG_TAG, appPrefsInstance, notificationManager and the notificationChannels
 * arrays are inherited from DownloadWorker.
 */
final class DownloadWorkerOld extends DownloadWorker implements Custom_CBReceiver.ConnectivityOrNotificationEvent {


    /**
     * Application singleton. It supplies strings, system services and the foreground activity, and
     * it holds this worker as a connectivity listener.
     */
    private RingtoneApplication  inst;
    /**
     * Downloader obtained with this worker as its event target. startDownload fetches it again if
     * it is null.
     */
    private Custom_ParallelDownloader pd;


    /**
     * Instance constants, not static, so every worker carries its own copies. The values 1 to 3
     * and -2 describe outcomes of operations on download threads.
     */
    public final int
                     NULL_DOWNLOADER_INSTANCE = -2,
                     DOWNLOAD_THREAD_OPERATION_SUCCESSFULL = 1,
                     DOWNLOAD_THREAD_OPERATION_FAILED_NOT_LOADED_THREAD = 2,
                     DOWNLOAD_THREAD_OPERATION_FAILED_NO_SUCH_DOWNLOAD_PROCESS = 3;

    /**
     * Codes in the 2xx range describe progress and success. The 4xx codes below are errors
     * interpreted by onDownloadError.
     */
    public static final int DOWNLOAD_OK = 200;
    public static final int DOWNLOAD_PROGRESS_UPDATE = 201;
    public static final int DOWNLOAD_COMPLETED = 203;
    public static final int DOWNLOAD_STARTED = 204;
    public static final int DOWNLOAD_UPDATE_INTERVAL = 1701;


    /**
     * onDownloadError maps most of these codes to a message. Codes it does not list, such as 410,
     * 413 and 419, fall to its default generic message with the status appended.
     */
    public static final int INITIAL_ERROR = 400;
    public static final int NETWORK_ERROR = 401;
    public static final int BROKENLINK = 402;
    public static final int SECONDARY_BROKENLINK = 403;
    public static final int HTTP_CONNECTION_EXCEPTION = 404;
    public static final int SECONDARY_HTTP_CONNECTION_EXCEPTION = 405;
    public static final int OUTPUT_STREAM_FAILED = 406;
    public static final int HTTP_READ_FAILED = 407; //mean that read failed when try to read from HTTP
    public static final int FOS_WRITE_FAILED           = 408;
    public static final int UNCOUGHT_EXCEPTION_ERROR   = 409;
    public static final int FAILED_TO_REFRESH_LINK_ON_DOWNLOAD_RESUME_WHO     = 410;
    public static final int CONNECTION_FAILED          = 412;
    public static final int CONNECTION_FAILED_ON_DOWNLOAD_RESUME = 413;
    /**
     * This is the only status for which onDownloadError keeps the file on disk. It is also the
     * only one whose error notification opens the file when tapped.
     */
    public static final int FILE_DOWNLOADED_BUT_NOT_VISIBLE_IN_MEDIA_STORE = 414;
    public static final int LOCATION_IS_NOT_WRITABLE_SIMPLE = 415;
    public static final int LOCATION_IS_NOT_WRITABLE_SD = 416;
    public static final int WRITE_SD_ERROR_1 = 417;
    public static final int WRITE_SD_ERROR_2 = 418;
    public static final int VERY_SMALL_FILE_ERROR = 419;

    /**
     * INSUFFICIENT_STORAGE and UNMOUNTED_SD have their own messages in onDownloadError.
     */
    public static final int DOWNLOAD_CANCELED          = 300;
    public static final int INSUFFICIENT_STORAGE = 301;
    public static final int UNMOUNTED_SD = 302;

    public static final int ASSUME_FILE_EMPTY = 700;

    public static final int UNDEFINED_ID = -13;


    /**
     * Maps a track's long id to the notification currently shown for it. The map is null until the
     * first startDownload. Progress threads read it, so the field is volatile to publish the
     * reference across threads.
     */
    private volatile LongSparseArray<Notification> idToNotificationMap;
    /**
     * Time of the last scheduled progress notification. onDownloadProgressUpdate allows at most
     * one every 1500 ms.
     */
    private long notificationUpdateTime;
    /**
     * Set while a background thread is posting a progress notification. No new update is scheduled
     * until it clears.
     */
    private boolean notificationUpdaterBusy = false;

    /**
     * A HashSet, so registering the same callback twice still delivers each event once. Every
     * lifecycle handler iterates this set.
     */
    private Set<DownloadCallback> downloadCallbacks;


    /**
     * Registers this object as a connectivity listener; finalize undoes that. TIME_REMAIN is
     * loaded once here and used as the prefix of the remaining-time text.
     */
    DownloadWorkerOld() {
        LOG_TAG = getClass().getSimpleName().toString();
        inst = RingtoneApplication.getApplicationInstance();
        pd = Custom_ParallelDownloader.getInstance(this);
        TIME_REMAIN = inst.getCustomString(R.string.mmntier_eai);
        downloadCallbacks = new HashSet<>();
        inst.addConnectivityListener(this);
    }



    @Override
    void addDownloadCallback(DownloadCallback callback) {
        downloadCallbacks.add(callback);
    }

    @Override
    void removeDownloadCallback(DownloadCallback callback) {
        downloadCallbacks.remove(callback);
    }


    /**
     * Reports false when no downloader instance exists.
     */
    @Override
    public boolean isDownloadingNow() {
        return pd != null && pd.isDownloadingNow();
    }

    /**
     * Returns the downloader's id for the new download. It returns -1 when there is no foreground
     * activity, when write permission is not granted, or when the track has no direct URI.
     */
    @Override
    public long startDownload(final RemoteTrack track) {

        NeedPermissionActivity currentActivity = inst.getCurrentActivity();
        if(currentActivity != null && currentActivity.checkWriteStoragePermission(true)) {

            // Without a direct URI there is nothing to fetch. A generic error toast is shown and
            // no download is queued.
            if (track.getDirectUri() == null) {
                CustomToast.makeText(currentActivity, currentActivity.getCustomString(R.string.rrero), 1).show();
                return -1L;
            }

            // These must exist before the downloader reports anything. onDownloadStarted and
            // onDownloadError use the map and the manager without null checks.
            if (idToNotificationMap == null)
                idToNotificationMap = new LongSparseArray<>();
            if (notificationManager == null)
                notificationManager = (NotificationManager) inst.getSystemService(Context.NOTIFICATION_SERVICE);

            // Channel 0 carries the start and progress notifications, so it is resolved before the
            // download begins.
            notificationChannels[0] =
                    Utils.resolveNotificationChannel(notificationChannels[0],
                                                     notificationChannelsIds[0], notificationManager);

            if (pd == null) {
                pd = Custom_ParallelDownloader.getInstance(this);
            }
            return pd.downloadPersistently(track);
        }

        // Reached when there is no foreground activity or permission was refused. The toast
        // appears only if an activity exists.
        if(inst.getCurrentActivity() != null)
            CustomToast.makeText(inst.getCurrentActivity(),
                    inst.getCurrentActivity().getCustomString(R.string.rrero) + " CAN'T WRITE, PERMISSION REQUIRED", 1).show();

        return -1L;
    }


    /**
     * Builds a plain notification that disappears when tapped. A null intent, title or text is
     * simply not set. On API 26 and above, notificationType picks the channel id: this class uses
     * 1 for finished downloads and 2 for errors.
     */
    private Notification _getNotification(
            PendingIntent pendingIntent, String contentTitle, String contentText,
                                        String tickerText, int smallIcon, Context context,
                                        int notificationId, int notificationType) {
        NotificationCompat.Builder nb;
        if (Build.VERSION.SDK_INT > 25)
            nb = new NotificationCompat.Builder(context, notificationChannelsIds[notificationType]);
        else
            nb = new NotificationCompat.Builder(context);

        if (pendingIntent != null)
            nb.setContentIntent(pendingIntent);

        if (contentTitle != null)
            nb.setContentTitle(contentTitle);
        if (contentText != null)
            nb.setContentText(contentText);

        nb.setSmallIcon(smallIcon);
        nb.setAutoCancel(true);
        nb.setDefaults(Notification.DEFAULT_LIGHTS);
        nb.setWhen(System.currentTimeMillis());
        nb.setTicker(tickerText);
        return nb.build();

    }


    /**
     * Builds the first custom-layout progress notification. Tapping it opens AudioListActivity
     * with the track id, plus the track itself when forSummaryMode is set. Dismissing it sends a
     * "ZZF" broadcast with the same id.
     */
    private Notification getStartNotification(Track track,
                                              String savePath, boolean forSummaryMode){

        Intent broadcastIntent = new Intent("ZZF");
        broadcastIntent.putExtra("DPID", track.getLongId());

        Intent notificationIntent   = new Intent(inst, AudioListActivity.class);
        // NO_HISTORY keeps the opened screen out of the back stack. NEW_TASK is required because
        // the activity is started from the application context.
        int myFlags = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK;
        notificationIntent.setFlags(notificationIntent.getFlags() | myFlags);
        notificationIntent.putExtra("DPID", track.getLongId());
        if(forSummaryMode)
            notificationIntent.putExtra("DT", track);

        PendingIntent pendingIntent;

        // The request code is the track id cast to int, so each download gets its own
        // PendingIntent. FLAG_CANCEL_CURRENT replaces an older one for the same id.
        pendingIntent = PendingIntent.getActivity(inst, (int) track.getLongId(), notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder nb;
        if (Build.VERSION.SDK_INT > 25) nb = new NotificationCompat.Builder(inst,
                notificationChannelsIds[0]);
        else nb = new NotificationCompat.Builder(inst);

        nb.setSmallIcon(R.drawable.lwohiedtd_iawo_cn);
        nb.setTicker("downloading to " + savePath);
        nb.setWhen(System.currentTimeMillis());
        // The decorated media style is applied only on API 24 and above; older devices show the
        // custom view undecorated.
        if(Build.VERSION.SDK_INT >= 24) nb.setStyle(new androidx.media.app.NotificationCompat.DecoratedMediaCustomViewStyle());
        RemoteViews contentView = new RemoteViews(inst.getPackageName(), R.layout.dn_progress_notif);
        contentView.setTextViewText(R.id.status_text, SecureConstants.getInstance().DOWNLOADING
                                                                      + " " + track.getName() + "...");
        nb.setCustomContentView(contentView);
        nb.setContentIntent(pendingIntent);
        // This uses the same request code as the content intent, but it is a broadcast rather than
        // an activity intent, so the two do not replace each other.
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(inst, (int) track.getLongId(),
                broadcastIntent, 0);
        nb.setDeleteIntent(broadcastPendingIntent);
        Notification notification = nb.build();
        return notification;
    }



    /**
     * Rebuilds the progress notification with a bar, a percentage, elapsed time and an estimate of
     * time left. The save path shown in the ticker is re-read from preferences on every call.
     */
    private Notification getUpdateNotification(RemoteTrack track,
                                               int max, int current, float percents,
                                               String time_elapsed, String time_remain){

        Intent broadcastIntent = new Intent("ZZF");
        broadcastIntent.putExtra("DPID", track.getLongId());

        Intent notificationIntent = new Intent(inst, AudioListActivity.class);
        notificationIntent.setFlags(notificationIntent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra("DPID", track.getLongId());
        notificationIntent.putExtra("DT", track);

        PendingIntent pendingIntent;

        pendingIntent = PendingIntent.getActivity(inst, (int) track.getLongId(),
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder nb;
        if (Build.VERSION.SDK_INT > 25) nb = new NotificationCompat.Builder(inst,
                notificationChannelsIds[0]);
        else nb = new NotificationCompat.Builder(inst);

        ApplicationPrefrences pr = ApplicationPrefrences.getInstance();
        String savePath = pr.getHomeFolder("d_path");

        nb.setSmallIcon(R.drawable.lwohiedtd_iawo_cn);
        nb.setTicker("downloading to " + savePath);
        nb.setWhen(System.currentTimeMillis());
        // Uses DecoratedCustomViewStyle, whereas the start notification uses the media variant.
        if(Build.VERSION.SDK_INT >= 24) nb.setStyle(new NotificationCompat.DecoratedCustomViewStyle());

        RemoteViews contentView = new RemoteViews(inst.getPackageName(),R.layout.dn_progress_notif);
        contentView.setTextViewText(R.id.status_text, SecureConstants.getInstance().DOWNLOADING
                                                                      + " " + track.getName() + "...");
        // The bar's maximum is 1000 and current is in tenths of a percent, so 250 fills a quarter
        // of it.
        contentView.setProgressBar(R.id.status_progress, max, current,	false);
        contentView.setTextViewText(R.id.percents_downloaded, percents + "%");
        contentView.setTextViewText(R.id.time_elapsed, time_elapsed);
        // The remaining-time text is shown only above 1 %, the same threshold at which
        // onDownloadProgressUpdate computes an estimate.
        if(percents > 1)
            contentView.setTextViewText(R.id.time_remain, time_remain);
        nb.setCustomContentView(contentView);
        nb.setContentIntent(pendingIntent);
        PendingIntent broadcastPendingIntent = PendingIntent.getBroadcast(inst, (int) track.getLongId(),
                broadcastIntent, 0);
        nb.setDeleteIntent(broadcastPendingIntent);
        // Priority 2 is the maximum NotificationCompat priority.
        nb.setPriority(2);
        Notification notification = nb.build();
        return notification;

    }

    /**
     * Prefix placed before the remaining-time estimate; it is set in the constructor.
     */
    private String TIME_REMAIN;



    /**
     * Splits milliseconds into h:m:s with no zero padding. For example, 3,725,000 ms gives 3725 s,
     * which becomes 62 min and 5 s, then 1 h and 2 min, producing "1:2:5". Anything under a minute
     * yields "0:0:s".
     */
    private String convertMiliSecondsToTimeString(long miliSeconds){
        int h = 0;
        int m = 0;
        int s;
        long totalSeconds = miliSeconds/1000;
        s = (int) totalSeconds;
        if(totalSeconds >= 60){
            m = (int) (totalSeconds/60);
            s = (int) (totalSeconds-m*60);
            if(m >= 60){
                h = m/60;
                m = m - h*60;
            }
        }

        return h +":"+m +":" + s;
    }




    /**
     * Marks the track as started (status 1) and shows a toast with the save folder. It then posts
     * the progress notification and tells callbacks the progress is 0. The map must already exist;
     * startDownload creates it.
     */
    void onDownloadStarted(RemoteTrack track) {

        final long process_id = track.getLongId();
        track.downloadStatus = 1;



        String savePath = appPrefsInstance.getHomeFolder("d_path");
        if(inst.getCurrentActivity() != null)
            CustomToast.makeText(inst.getCurrentActivity(),
                    SecureConstants.getInstance().DOWNLOADING + " " + savePath, Toast.LENGTH_LONG).show();



        Notification notification = null;


        // If this id already has a notification in the map, that one is reposted instead of
        // building a new one.
        if (idToNotificationMap != null && idToNotificationMap.size() > 0)
            notification = idToNotificationMap.get(track.getLongId());

        if (null == notification)
            notification = getStartNotification(track, savePath, true);


        // Storing the id here is what lets the later progress and completion events through their
        // guards.
        idToNotificationMap.put(track.getLongId(), notification);
        // The track id cast to int is the notification id everywhere in this class. Later updates,
        // cancels and the finished notification therefore replace this one.
        notificationManager.notify((int) process_id, notification);




        for (DownloadCallback callback : downloadCallbacks) {
            callback.onDownloadEvent(track, 0);
        }

    }



    /**
     * Sends a debug report and deletes the partial file, except for status 414. It then maps the
     * status to a message and swaps the progress notification for an error notification. Finally
     * it marks the track failed (status 6), notifies callbacks with 100 and shows a toast if an
     * activity is visible.
     */
    void onDownloadError(final RemoteTrack track, final int status, final String message) {

        DebugInfoSender ds = new DebugInfoSender();
        if (track == null) {
            ds.sendDebugMessage(4, "NULL " + message);
        } else
        ds.sendDebugMessage(5, " status " + status +
                "   " + track.getPath() +  "   " + track.getLocalDownloadedUri() + "   " + "" + message);

        // With status 414 the file was written successfully, and the error notification links to
        // it, so it is kept.
        if(status != FILE_DOWNLOADED_BUT_NOT_VISIBLE_IN_MEDIA_STORE)
            deleteFailedDownloadFileOnDisk(track, false);


        String messToShow = null;
        PendingIntent pendingIntent = null;

        if(track != null) {
            switch (status) {
                case (INITIAL_ERROR):
                    messToShow  = inst.getCustomString(R.string.imorgok_nro_lsngrude_wan) + " ("  + status + ")" ;
                    break;

                //NETWORK UNAVAILABLE
                case(NETWORK_ERROR):
                    messToShow  = inst.getCustomString(R.string.nooonecn_cnti)  + " ("  + status + ")" ;
                    break;

                case(CONNECTION_FAILED):
                    messToShow  = inst.getCustomString(R.string.iceildne_ncnaofot);
                    break;

                case(BROKENLINK):
                    messToShow  = SecureConstants.getInstance().BROKEN_DOWNLOAD_LINK;
                    if(track != null && track.YT_HELPER == 1)
                        track.clearDirectUri();
                    break;

                case(SECONDARY_BROKENLINK):
                case(SECONDARY_HTTP_CONNECTION_EXCEPTION):
                    messToShow  = SecureConstants.getInstance().PARTIAL_LOADED_FILE;
                    break;
                case(HTTP_CONNECTION_EXCEPTION):
                    messToShow  = SecureConstants.getInstance().HTTP_STREAM_OPEN_FAILED;

                    break;
                case(OUTPUT_STREAM_FAILED):
                    // Prefers the track's own message, followed by its path and local URI. It
                    // falls back to the generic output-stream text when there is no message.
                    messToShow =  track.message  == null ? SecureConstants.getInstance().OUTPUT_STREAM_FAILED :  track.message + " : " + track.getPath() + "   " + track.getLocalDownloadedUri();
                    break;
                //EXCEPTION_DURING_DOWNLOADING
                case(HTTP_READ_FAILED):
                    messToShow  = SecureConstants.getInstance().HTTP_READ_FAILED;
                    break;
                case (UNCOUGHT_EXCEPTION_ERROR):
                    messToShow  = inst.getCustomString(R.string.imorgok_nro_lsngrude_wan)  + " ("  + status + ")" ;
                    break;
                case (INSUFFICIENT_STORAGE):
                    messToShow  = inst.getCustomString(R.string.rohr_runsagtoto_eneoe_rg)  + " ("  + status + ")" ;
                    break;
                case (UNMOUNTED_SD):
                    messToShow  = inst.getCustomString(R.string.no_dusentmud)  + " ("  + status + ")" ;
                    break;

                case (FOS_WRITE_FAILED):
                    messToShow  = SecureConstants.getInstance().OUTPUT_READ_FAILED;
                    break;


                // This builds the only non-null pendingIntent in the switch. Every other error
                // notification therefore has no tap action.
                case (FILE_DOWNLOADED_BUT_NOT_VISIBLE_IN_MEDIA_STORE):
                {
                    Uri uri = Uri.parse(track.getLocalDownloadedUri());
                    pendingIntent = sendDownloadFinishedNotification(inst, uri);
                    messToShow  = SecureConstants.getInstance().FILE_DOWNLOADED_BUT_NOT_VISIBLE;
                }
                break;

                case (LOCATION_IS_NOT_WRITABLE_SIMPLE):
                case (LOCATION_IS_NOT_WRITABLE_SD):{
                    messToShow  = inst.getCustomString(R.string.on_aitoorblia_nie_ltswct)  + track.getPath() + "   " + track.getLocalDownloadedUri() + "   "+ " ("  + status + ")" ;
                }
                break;

                case WRITE_SD_ERROR_1:
                case WRITE_SD_ERROR_2:
                    messToShow  = inst.getCustomString(R.string.tniri_wfl_eda_e_tdoso)  + " ("  + status + ")" ;
                    break;

                // Also reached by the -1 status that onDownloadComplete reports and by
                // VERY_SMALL_FILE_ERROR (419).
                default:
                    messToShow  = inst.getCustomString(R.string.rrero)  + " ("  + status + ")" ;
                    break;
            }



            // Removing the id makes any progress or completion event that arrives later for this
            // download return at its guard.
            notificationManager.cancel((int) track.getLongId());
            idToNotificationMap.remove(track.getLongId());

            // Channel 2 is the error channel, matching notificationType 2 in the call below.
            notificationChannels[2] =
                    Utils.resolveNotificationChannel(notificationChannels[2],
                            notificationChannelsIds[2], notificationManager);



            Notification notification = _getNotification(pendingIntent,
                    messToShow, track.getName(), SecureConstants.getInstance().DOWNLOADING,
                    R.mipmap.icon_small, inst,
                    (int) track.getLongId(), 2);
            notificationManager.notify((int) track.getLongId(), notification);
            // Callbacks get 100 here just as on success. downloadStatus, 6 here and 2 on success,
            // is what tells the two outcomes apart.
            track.downloadStatus = 6;



            for (DownloadCallback callback : downloadCallbacks) {
                callback.onDownloadEvent(track, 100);
            }
        }


        final String notificationMessage = messToShow;

        NeedPermissionActivity currentActivity = inst.getCurrentActivity();

        // The toast is shown only when the foreground activity is not paused. Posting through
        // runOnUiThread lets this method be called from any thread.
        if(currentActivity != null && !currentActivity.isInPauseNow())
            currentActivity.runOnUiThread
                (new Runnable() {
                     @Override
                     public void run() {
                         CustomToast.makeText(currentActivity, notificationMessage + "  (" + status + ")", Toast.LENGTH_LONG).show();
                     }
                 });
    }


    /**
     * Returns a PendingIntent that opens MusicPlayerActivity with the file's URI as data. It is
     * built through TaskStackBuilder, so navigating back follows MusicPlayerActivity's declared
     * parent chain.
     */
    private PendingIntent sendDownloadFinishedNotification(Context context, Uri myUri) {

        Intent myN        = new Intent(context, MusicPlayerActivity.class);
        myN.setData(myUri);
        myN.putExtra("whcta", "exdc");
        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(MusicPlayerActivity.class);

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(myN);
        return stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
    }




    /**
     * Files of this size or smaller, in bytes, are treated as failed downloads.
     */
    private static final int _MIN_ACCEPTABLE_FILE_LENGTH = 10000;
    /**
     * Ignores ids that are not in the map, which means the download has already finished, failed
     * or been canceled. Otherwise it cancels the progress notification and checks the file. It
     * uses the content resolver on API above Q, where the local URI is a content URI, and
     * java.io.File below that. Accepted files are saved to the database, wrapped in a LocalTrack,
     * registered with the media store and announced with a finished notification.
     */
    void onDownloadComplete(final RemoteTrack track) {
        final long process_id = track.getLongId();
        if(idToNotificationMap != null && idToNotificationMap.indexOfKey(process_id) < 0) { // if task not exist return
            return ;
        }

        appPrefsInstance.getHomeFolder("d_path");

        // The cancel comes before the file check, so the progress notification disappears whether
        // the outcome is success or failure.
        notificationManager.cancel((int) process_id);

        if(idToNotificationMap != null)
            idToNotificationMap.remove(process_id);

        // stays true unless the downloaded file turns out missing or too small, or the checks throw
        boolean fileExists = true;

        String directLink;

        try {
            if(Utils.isHigherThenQApi()){
                ContentResolver contentResolver =
                        RingtoneApplication.getApplicationInstance().getContentResolver();

                ParcelFileDescriptor pfd = contentResolver.openFileDescriptor(
                        Uri.parse(track.getLocalDownloadedUri()), "r");

                // Example: a 9,500-byte file gives fileSize 9500, which makes fileExists false;
                // nothing is saved and the finally block reports an error.
                long fileSize = pfd.getStatSize();
                pfd.close();
                // Files no larger than 10000 bytes are not saved or registered, and the finally
                // block reports them as failed.
                fileExists = fileSize > _MIN_ACCEPTABLE_FILE_LENGTH;
                if(fileSize > _MIN_ACCEPTABLE_FILE_LENGTH) {

                    DataBaseHelper
                            .getInstance(RingtoneApplication.getApplicationInstance())
                            .saveDownloadedTrack(track);

                    // Looks up the media row for the content URI to recover its id, volume,
                    // relative path and display name. These are used to build a file-system path
                    // for the LocalTrack.
                    Cursor cursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(
                            Uri.parse(track.getLocalDownloadedUri())
                            ,
                            new String[]{
                                    MediaStore.Files.FileColumns._ID,
                                    MediaStore.Files.FileColumns.RELATIVE_PATH,
                                    MediaStore.Files.FileColumns.VOLUME_NAME,
                                    MediaStore.Files.FileColumns.DISPLAY_NAME
                            },
                            null,
                            null,
                            null
                    );

                    if(cursor != null && cursor.moveToFirst()){
                        long id = cursor.getLong(
                                cursor.getColumnIndex(
                                        MediaStore.MediaColumns._ID));
                        String volumeName = cursor.getString(
                                cursor.getColumnIndex(
                                        MediaStore.MediaColumns.VOLUME_NAME));
                        String relPath = cursor.getString(
                                cursor.getColumnIndex(
                                        MediaStore.MediaColumns.RELATIVE_PATH));
                        String fileName = cursor.getString(
                                cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME));

                        // Example: volume "external_primary", relative path "Music/" and name
                        // "a.mp3" give "/storage/emulated/0/Music/a.mp3". Any other volume name
                        // goes under "/storage/<volume>".
                        String path = (volumeName.equals(MediaStore.VOLUME_EXTERNAL_PRIMARY) ? "/storage/emulated/0" :  ("/storage/" + volumeName)) + (relPath.startsWith("/") ? relPath :  "/" + relPath) + fileName;


                        // displayName is compared by reference to Entity.NO_NAME; when it is null
                        // or that constant, the track name is used.
                        String name = track.displayName != null && track.displayName != Entity.NO_NAME ? track.displayName :  track.getName();
                        LocalTrack localTrack = new LocalTrack(id, name, path);

                        try {
                            // The class and method are looked up by name at runtime. Any failure,
                            // whether the class or method is missing or the call throws, is only
                            // printed in debug builds, and completion continues.
                            Class<?> playerItemWrapperClass = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                            Object wrapperObject = playerItemWrapperClass.getConstructor().newInstance();
                            Method m = playerItemWrapperClass.getDeclaredMethod("changeTrackBackupStatusAfterDownload", com.mp3.music.player.invenio.musicplayer.models.LocalTrack.class);

                            m.invoke(wrapperObject, localTrack);

                        }catch (Exception e){
                            Utils.printStackTraceOnlyForDebug(e);
                        }

                        // The returned status is ignored on this path, unlike the pre-Q path
                        // below.
                        RingtoneApplication
                                .getApplicationInstance()
                                .getDataLoaderInstance()
                                .addNewTrackToMediaStore(localTrack);

                        final PendingIntent finishedIntent =
                                sendDownloadFinishedNotification(inst,
                                        Uri.parse(track.getLocalDownloadedUri()));

                        notificationChannels[1] =
                                Utils.resolveNotificationChannel(notificationChannels[1],
                                        notificationChannelsIds[1], notificationManager);

                        notificationManager.cancel((int) process_id);



                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                Notification notification = _getNotification(finishedIntent,
                                        SecureConstants.getInstance().DOWNLOAD_COMPLETED + " : "+ Environment.DIRECTORY_MUSIC, track.getName(),
                                        SecureConstants.getInstance().DOWNLOADING,
                                        R.mipmap.icon_small, inst,
                                        (int) process_id, 1);
                                notificationManager.notify((int) process_id, notification);
                            }
                        };

                        // Handler() binds to the calling thread's Looper and throws if that thread
                        // has none. The finished notification therefore relies on this method
                        // being called from a Looper thread, and it appears one second after the
                        // cancel above.
                        Handler h = new Handler();

                        h.postDelayed(runnable, 1000);

                    }
                    fileExists = true;
                }
            } else{
                // Below API Q the local downloaded URI is treated as a plain file-system path.
                File file   = new File(track.getLocalDownloadedUri());
                fileExists = file.exists();
                // Diagnostic text included in debug reports when the file is missing or too small.
                directLink = "directLink : " + track.directLink + "   path : " + track.getPath() + "   exists " + fileExists + "   KIND " + track.KIND;

                if (fileExists) {

                    if(file.length() > _MIN_ACCEPTABLE_FILE_LENGTH) {

                        DataBaseHelper
                                .getInstance(RingtoneApplication.getApplicationInstance())
                                .saveDownloadedTrack(track);

                        File localFile = new File(track.getLocalDownloadedUri());

                        long time = localFile.lastModified();


                        String name = track.displayName != null && track.displayName != Entity.NO_NAME ? track.displayName :  track.getName();
                        // The LocalTrack id is derived from the file's last-modified time and its
                        // path.
                        LocalTrack localTrack = new LocalTrack(EntityUtils.getInstance().getLocalTrackUniqueId(time, track.getLocalDownloadedUri()), name, track.getLocalDownloadedUri());

                        try {
                            Class<?> playerItemWrapperClass = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
                            Object wrapperObject = playerItemWrapperClass.getConstructor().newInstance();
                            Method m = playerItemWrapperClass.getDeclaredMethod("changeTrackBackupStatusAfterDownload", com.mp3.music.player.invenio.musicplayer.models.LocalTrack.class);

                            m.invoke(wrapperObject, localTrack);
                        }catch (Exception e){
                            Utils.printStackTraceOnlyForDebug(e);
                        }

                        int statusCode = RingtoneApplication
                                .getApplicationInstance()
                                .getDataLoaderInstance()
                                .addNewTrackToMediaStore(localTrack);

                        // Only codes above 200 count as added. A debug report is sent when the
                        // track was not added and the code is non-zero, so 200 is reported and 0
                        // is not.
                        boolean added = statusCode > 200;


                        if (!added && statusCode != 0)
                            new DebugInfoSender().sendDebugMessage(36, "n d " + "track (" + track.getName()
                                    + ") added " + added + "   path " + track.getPath() + "   ldy : "
                                    + track.getLocalDownloadedUri() + "   " + "    exists:" + fileExists + "     status " + statusCode);


                        final PendingIntent finishedIntent =
                                sendDownloadFinishedNotification(inst,
                                        Uri.fromFile(localFile));

                        notificationChannels[1] =
                                Utils.resolveNotificationChannel(notificationChannels[1],
                                        notificationChannelsIds[1], notificationManager);

                        notificationManager.cancel((int) process_id);


                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {

                                Notification notification = _getNotification(finishedIntent,
                                        SecureConstants.getInstance().DOWNLOAD_COMPLETED + " : " + Environment.DIRECTORY_MUSIC, track.getName(),
                                        SecureConstants.getInstance().DOWNLOADING,
                                        R.mipmap.icon_small, inst,
                                        (int) process_id, 1);
                                notificationManager.notify((int) process_id, notification);
                            }
                        };

                        Handler h = new Handler();

                        h.postDelayed(runnable, 1000);

                    } else{
                        // A file that exists but is too small is read as text on a background
                        // thread and reported together with its size. Then the 419 error is
                        // raised.
                        fileExists = false;

                        final String finalText = directLink + "    size " + file.length();

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                StringBuilder sb = new StringBuilder();

                                try {
                                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
                                String s = "";
                                    while ((s = br.readLine())!= null){
                                        sb.append(s);
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                    sb.append("error while read");
                                }

                                new DebugInfoSender().sendDebugMessage(6, finalText + "   content: " + sb);
                            }
                        }).start();

                        onDownloadError(track, VERY_SMALL_FILE_ERROR, "");
                        // The return still runs the finally block. Because fileExists is false
                        // there, onDownloadError is called a second time, with status -1.
                        return;
                    }
                } else
                    new DebugInfoSender().sendDebugMessage(6, directLink);


            }
        }
        catch (Exception e) {
            // Any exception, such as a failed openFileDescriptor, clears fileExists, so the
            // finally block reports failure.
            e.printStackTrace();
            fileExists = false;
        } finally {
            // This runs for every path through the try, including exceptions. An exception clears
            // fileExists, so the track is then reported as failed instead of downloaded
            // (status 2). On the pre-Q path the media scanner is asked to index the file path.
            if (fileExists){
                // Status 2 marks the track as downloaded; callbacks receive 100.
                track.downloadStatus = 2;
                for (DownloadCallback callback : downloadCallbacks) {
                    callback.onDownloadEvent(track, 100);
                }
                if(!Utils.isHigherThenQApi()) {

                    // Only the pre-Q path asks the media scanner to index the file path. The newer
                    // path already works through a content URI.
                    MediaScannerConnection.scanFile(inst,
                            new String[]{track.getLocalDownloadedUri()},
                            null,
                            null);
                }
            }else {
                // Status -1 falls to the default branch of onDownloadError, giving the generic
                // message.
                onDownloadError(track, -1, "");
            }
        }

    }

    /**
     * Computes progress in tenths of a percent and a remaining-time estimate. It posts a throttled
     * notification update on a background thread and reports the integer percent to callbacks with
     * status 4.
     */
    void onDownloadProgressUpdate(final RemoteTrack track, long recieved_length, long total_length, long elapsed_time, final int PROCESS_ID) {

        // Returns once the id has been removed by completion or error, so late progress events do
        // nothing.
        if(idToNotificationMap != null && idToNotificationMap.indexOfKey(PROCESS_ID) < 0) { // if task not exist return
            return ;
        }

        // Example: 2,500,000 of 10,000,000 bytes gives 250, so percents is 25.0. A total of 1 or
        // less yields 0, which avoids dividing by the total.
        int progress = total_length > 1 ? (int) ((1000* recieved_length) / total_length ) : 0;
        final float percents = progress/10f;


        try {
            final String time_elapsed = convertMiliSecondsToTimeString(elapsed_time);
            // Estimated as the remaining percent times the time per percent. Example: 30,000 ms at
            // 25 % gives 1,200 ms per percent, times 75, which is 90,000 ms, shown as "0:1:30".
            // The percents > 1 guard keeps the integer divisor at least 1.
            final String time_remain = percents > 1 ? TIME_REMAIN + convertMiliSecondsToTimeString((100-(int)percents)*(elapsed_time/(int)percents)) : "";

            final Notification updateNotification = getUpdateNotification(track, 1000, progress, percents, time_elapsed, time_remain);
            // Example: events at 0, 1000 and 1600 ms post at 0 and 1600; the one at 1000 is inside
            // the 1500 ms window and is dropped.
            if (!notificationUpdaterBusy && System.currentTimeMillis() - notificationUpdateTime > 1500) {
                notificationUpdateTime = System.currentTimeMillis();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        if (notificationManager != null && idToNotificationMap != null) {
                            notificationUpdaterBusy = true;
                            try {
                                // The update is posted only while the id still has a notification.
                                // A thread that runs after completion or error has removed the id
                                // therefore cannot bring the progress notification back.
                                Notification n = idToNotificationMap.get(PROCESS_ID);
                                if (n != null) {
                                    notificationManager.notify(PROCESS_ID, updateNotification);
                                    idToNotificationMap.put(PROCESS_ID, updateNotification);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            notificationUpdaterBusy = false;
                        }
                    }
                };
                Thread thread = new Thread(runnable);
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
            }
        } catch (NullPointerException e) {
        }

        track.downloadStatus = 4;
        for (DownloadCallback callback : downloadCallbacks) {
            // The percentage is truncated for callbacks, so 25.9 becomes 25.
            callback.onDownloadEvent(track, (int) percents);
        }
    }


    /**
     * Deletes the partial file and notifies callbacks with 100. It leaves downloadStatus, the
     * notification map and the shown notification untouched.
     */
    void onDownloadCenceled(final RemoteTrack track) {
        deleteFailedDownloadFileOnDisk(track, true);

        for (DownloadCallback callback : downloadCallbacks) {
            callback.onDownloadEvent(track, 100);
        }
    }




    @Override
    public int cancelDownloadProcess(long PROCESS_ID, boolean updateNotificationAndDeleteFile) {
         // Delegates to the downloader and returns its result code unchanged.
         return pd.cancelDownloadProcess(PROCESS_ID, updateNotificationAndDeleteFile);
    }


    @Override
    public void onConnectionChanged
            (boolean isConnected, boolean isConnectedMobile) {
        // Forwards connectivity changes to the downloader when one exists.
        if(pd != null)
            pd.treatConnectivityEvent(isConnected, isConnectedMobile);
    }


    /**
     * Unregisters the connectivity listener that the constructor added, when the object is
     * finalized.
     */
    @Override
    public void finalize() throws Throwable {
        RingtoneApplication.getApplicationInstance().removeConnectivityListener(this);
        super.finalize();
    }

}
