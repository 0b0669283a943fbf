/*
 * Foreground service that hosts the conversion worker thread and its progress notification.
 * ConverterHelper binds to it, gets the instance through LocalBinder, and calls
 * startConvertThread, whose thread runs ConverterHelper.startConvert to its end. During that run
 * the helper calls initNotification to refresh the notification. The notification's cancel button
 * re-delivers a start intent marked with the cancel code, which stops the helper and then the
 * service.
 */
package com.mp3.music.player.invenio.audioconverter;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

public class ConverterService extends Service {
    /**
     * Channel registered in onCreate on O and later and passed to every notification builder.
     */
    private static final String CHANNEL_ID = "cschd";
    private static final int NOTIFICATION_ID = 2127383547;
    private final String LOG_TAG = getClass().getSimpleName();
    private final String INTENT_EXTRA_ID = "id";
    /**
     * These codes serve as the pending intents' request codes; the cancel code is also the extra
     * value that onStartCommand recognises.
     */
    private final int REQUEST_CANCEL_INTENT_CODE = 111;
    private final int REQUEST_ACTIVITY_INTENT_CODE = 112;
    /**
     * Non-null while a conversion run is in progress; the thread clears it at the end, so the next
     * start creates a new thread.
     */
    private LocalThread mThread;
    private Binder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "csrc", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("csrc");
            channel.enableLights(true);
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                    NotificationManager.class);
            mNotificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Only the cancel intent acts here; the plain start from ConverterHelper carries no id
            // extra, so it reads as 0 and falls through.
            if (intent.getIntExtra(INTENT_EXTRA_ID, 0) == REQUEST_CANCEL_INTENT_CODE) {
                ConverterHelper.getInstance().stopConversion();
                // Removes the foreground notification before stopping, so the cancelled progress
                // display does not remain.
                stopForeground(true);
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void startConvertThread() {
        // A call while a run is active does nothing, because that run's loop already picks up
        // newly queued items.
        if (mThread == null) {
            mThread = new LocalThread();
            mThread.start();
        }
    }

    private final class LocalThread extends Thread {
        public void run() {
            ConverterHelper.getInstance().startConvert();
            mThread = null;
        }
    }

    /**
     * Each call rebuilds the notification and reposts it through startForeground under the same
     * id, replacing the previous one; setOnlyAlertOnce keeps updates from alerting again. The
     * percentage is truncated onto a 0 to 100 bar, so 42.7 shows as 42.
     */
    public void initNotification(float percentProgress, String txt) {
        Intent cancelIntent = new Intent(this, ConverterService.class);
        cancelIntent.putExtra(INTENT_EXTRA_ID, REQUEST_CANCEL_INTENT_CODE);
        // FLAG_UPDATE_CURRENT reuses the existing pending intent for this request code and
        // refreshes its extras.
        PendingIntent cancelPIntent = PendingIntent.getService(this, REQUEST_CANCEL_INTENT_CODE, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent activityPIntent = PendingIntent.getActivity(this, REQUEST_ACTIVITY_INTENT_CODE, new Intent(this, ConvertListActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.convert_progress_notif);
        notificationView.setTextViewText(R.id.convert_text, RingtoneApplication.getApplicationInstance().getCustomString(R.string.oro_cnetavuerdi));
        notificationView.setTextViewText(R.id.convert_complete, txt);
        notificationView.setProgressBar(R.id.convert_progress, 100, (int) percentProgress, false);
        notificationView.setOnClickPendingIntent(R.id.btn_cancel, cancelPIntent);

        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this,CHANNEL_ID)
                .setTicker(RingtoneApplication.getApplicationInstance().getCustomString(R.string.oro_cnetavuerdi))
                .setSmallIcon(R.mipmap.icon_small)
                .setContentTitle(RingtoneApplication.getApplicationInstance().getCustomString(R.string.oro_cnetavuerdi))
                .setCustomContentView(notificationView)
                .setOnlyAlertOnce(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(activityPIntent)
                .build());
    }

    /**
     * In-process binder that gives a bound client direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public ConverterService getService() {
            return ConverterService.this;
        }
    }
}
