/*
 * Runs backup or restore work on a background thread and keeps the user informed through
 * notifications on a single channel. Clients bind through LocalBinder to reach the service and
 * call startLocalThread with a mode, and BackUpHelper does the work. Progress and Wi-Fi notices
 * call startForeground, while sendCompleteNotification leaves the foreground state and posts a
 * final notice. Every notice uses NOTIFICATION_ID, so each replaces the one before.
 */
package com.mp3.music.player.invenio.backup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;

public class BackUpService extends Service {
    /**
     * Gives bound clients in the same process a direct reference to the running service.
     */
    public class LocalBinder extends Binder {

        public BackUpService getService() {
            return BackUpService.this;
        }
    }

    public final static String CHANNEL_ID = "bckupchd";
    public final static int NOTIFICATION_ID = 2127325447;

    private final String INTENT_EXTRA_ID = "id";
    private final int REQUEST_CANCEL_INTENT_CODE = 2256;
    private final int REQUEST_ACTIVITY_INTENT_CODE = 2257;

    /**
     * Non-null while a job runs. The thread clears it itself when run ends.
     */
    private LocalThread mThread;
    private Binder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        // Notification channels exist only from Android O on. Creating one with an existing ID
        // does not add a duplicate, so running this on every onCreate is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "bckpsrc";
            String description = "bckpsrc";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.enableLights(true);

            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * trackProgress and backUpProgress fill 0 to 100 bars, and backupProgress is shown as given.
     * Each call rebuilds the custom view and calls startForeground with the same ID, which updates
     * the shown notice. setOnlyAlertOnce keeps the updates after the first from alerting again.
     */
    public void sendNotification(int trackProgress, int backUpProgress, String backupProgress) {
        Intent cancelIntent = new Intent(this, BackUpService.class)
                .putExtra(INTENT_EXTRA_ID, REQUEST_CANCEL_INTENT_CODE);

        Intent intent = new Intent(this, BackUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Tapping opens BackUpActivity, and the flags reuse an instance already at the top instead
        // of stacking a new one.
        PendingIntent activityIntent = PendingIntent.getActivity(this, REQUEST_ACTIVITY_INTENT_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.backup_progress_notif);
        remoteViews.setTextViewText(R.id.backup_text, RingtoneApplication.getApplicationInstance().getCustomString(R.string.ilkpeua_bttc));
        remoteViews.setTextViewText(R.id.track_progress_value, trackProgress + "%");
        remoteViews.setTextViewText(R.id.backup_progress_value, backupProgress);

        remoteViews.setProgressBar(R.id.track_progress, 100, trackProgress, false);
        remoteViews.setProgressBar(R.id.backup_progress, 100, backUpProgress, false);

        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setTicker(RingtoneApplication.getApplicationInstance().getCustomString(R.string.ilkpeua_bttc))
                .setSmallIcon(R.mipmap.icon_small)
                .setContentTitle(RingtoneApplication.getApplicationInstance().getCustomString(R.string.ilkpeua_bttc))
                .setCustomContentView(remoteViews)
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(activityIntent);

        startForeground(NOTIFICATION_ID, notification.build());
    }

    /**
     * stopForeground(true) removes the ongoing notice first, so the final notice posted under the
     * same ID can be dismissed and cancels itself on tap. Modes 1 and 2 link to BackUpActivity
     * with a summary. Mode 4 relaunches the app in a fresh task. Any other mode posts empty text
     * with no tap action.
     */
    public void sendCompleteNotification(int mode, final int resultCodeCode) {
        stopForeground(true);
        PendingIntent activityIntent = null;
        String contentMessage = "";
        if (mode == 2 || mode == 1) {
            Intent intent = new Intent(this, BackUpActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activityIntent = PendingIntent.getActivity(this, REQUEST_ACTIVITY_INTENT_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            contentMessage = RingtoneApplication.getApplicationInstance().getCustomString(R.string._tsecbdfmtopcnapieok_gm_lu) + "  " +
                    BackUpHelper.getInstance().getCompletedBackupInfoForNotification();
        } else if(mode == 4) {
            Intent intent = new Intent(this, LaunchActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before creating this
            // one, instead of updating it in place.
            activityIntent = PendingIntent.getActivity(this, REQUEST_ACTIVITY_INTENT_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            contentMessage = RingtoneApplication.getApplicationInstance().getCustomString(R.string.seo_emo_epsridmttoctrenfg_l) + ". " +
                    RingtoneApplication.getApplicationInstance().getCustomString(R.string.ttatupberer_atps_r__rsacaprsmefke_go);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.icon_small)
                .setContentTitle(RingtoneApplication.getApplicationInstance().getCustomString(BackUpHelper.getInstance().getSelectedCloudTitleId()))
                .setContentText(contentMessage)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(activityIntent);

        handleAfterCompleteNotification(builder);
    }

    private void handleAfterCompleteNotification(NotificationCompat.Builder builder) {
        // getSystemService(Class) needs API 23, hence the fallback lookup by service name on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ((NotificationManager)getSystemService(NotificationManager.class)).notify(NOTIFICATION_ID, builder.build());
        } else {
            NotificationManager manager =
                    (NotificationManager) RingtoneApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    /**
     * Ignores the call while a job is running, so a second start never runs a parallel backup or
     * restore.
     */
    public void startLocalThread(int mode){
        if (mThread == null) {
            mThread = new LocalThread(mode);
            mThread.start();
        }
    }

    private final class LocalThread extends Thread{

        private int mode;

        LocalThread(int mode){
            this.mode = mode;
        }

        @Override
        public void run(){
            BackUpHelper helper = BackUpHelper.getInstance();
            // Modes 1 and 2 both back up and mode 4 restores. Any other value ends the thread
            // without doing work.
            switch (mode){
                case 2:
                case 1:
                    helper.startBackUp();
                    break;
                case 4:
                    helper.startRestore();
                    break;
            }
            // Cleared so that a later startLocalThread can start a new job.
            mThread = null;
        }
    }

    public void sendNeedWifiNotification(){
        // Tapping opens the system Wi-Fi picker. This notice also goes through startForeground
        // with the same ID, so it takes the place of the progress notice.
        PendingIntent activityIntent = PendingIntent.getActivity(this, REQUEST_ACTIVITY_INTENT_CODE, new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK), PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);

        builder.setSmallIcon(R.mipmap.icon_small)
                .setTicker(RingtoneApplication.getApplicationInstance().getCustomString(R.string.ilkpeua_bttc))
                .setContentTitle(RingtoneApplication.getApplicationInstance().getCustomString(R.string.ilkpeua_bttc))
                .setContentText(RingtoneApplication.getApplicationInstance().getCustomString(R.string.am_wpui_oifrksagiwb__fct))
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(activityIntent);

        startForeground(NOTIFICATION_ID, builder.build());
    }
}
