/*
 * Turns two broadcasts into calls on registered listeners. A connectivity change becomes
 * onConnectionChanged with the current connected and Wi-Fi state, and the cancel action carrying a
 * download id becomes cancelDownloadProcess(id, true) on every listener. register must be called
 * with a context before anything arrives. Listeners can be added or removed from any thread, and
 * each broadcast goes to a copy of the list, so a listener may remove itself while being called.
 */
package com.mp3.music.player.invenio.web.downloader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands connectivity changes, and the "ZZF" broadcast that a swiped download notification sends,
 * to the listeners registered on the application.
 */
public class Custom_CBReceiver extends BroadcastReceiver {
    public static final String ACTION_CANCEL_DOWNLOAD = "ZZF";
    public static final String EXTRA_DOWNLOAD_ID = "DPID";

    public interface ConnectivityOrNotificationEvent {
        /** isWifi: the active connection is a Wi-Fi one. */
        void onConnectionChanged(boolean isConnected, boolean isWifi);

        /**
         * The int it returns is ignored by onReceive.
         */
        int cancelDownloadProcess(long id, boolean updateNotificationAndDeleteFile);
    }

    private final List<ConnectivityOrNotificationEvent> listeners = new ArrayList<>();

    public void register(Context context) {
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ACTION_CANCEL_DOWNLOAD);
        context.registerReceiver(this, filter);
    }

    public void addListener(ConnectivityOrNotificationEvent listener) {
        synchronized (listeners) {
            // A listener already present (by equals) is not added again, so it is never called
            // twice for one broadcast.
            if (!listeners.contains(listener))
                listeners.add(listener);
        }
    }

    public void removeListener(ConnectivityOrNotificationEvent listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private List<ConnectivityOrNotificationEvent> copyOfListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_CANCEL_DOWNLOAD.equals(intent.getAction())) {
            // -1 is the default when the extra is absent, and such a broadcast reaches no
            // listener.
            long id = intent.getLongExtra(EXTRA_DOWNLOAD_ID, -1);
            if (id != -1) {
                for (ConnectivityOrNotificationEvent listener : copyOfListeners())
                    listener.cancelDownloadProcess(id, true);
            }
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            boolean connected = info != null && info.isConnected();
            // Wi-Fi counts only when connected, so a disconnected Wi-Fi network gives (false,
            // false); a null ConnectivityManager gives (false, false) too.
            boolean wifi = connected && info.getType() == ConnectivityManager.TYPE_WIFI;
            for (ConnectivityOrNotificationEvent listener : copyOfListeners())
                listener.onConnectionChanged(connected, wifi);
        }
    }
}
