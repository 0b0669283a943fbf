/*
 * Broadcast receiver that asks the application's music-service helper to stop its notification,
 * and does nothing when there is no helper. The intent's contents are ignored, so every delivered
 * broadcast has the same effect.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mp3.music.player.invenio.RingtoneApplication;

public class AlarmReceiver extends BroadcastReceiver {
    public static final String INTENT_FILTER = "TFS";


    @Override
    public void onReceive(Context context, Intent intent) {
        RingtoneApplication app = RingtoneApplication.getApplicationInstance();
        RingtoneApplication.MusicServiceHelper service = app.getMusicServiceHelper();
        if (service != null) {
            service.stopNotification();
        }
    }
}
