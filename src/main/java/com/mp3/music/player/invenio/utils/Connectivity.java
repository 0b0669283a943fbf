/*
 * Builds a one-line text of the active network's type, subtype and state from the system
 * connectivity service.
 */
package com.mp3.music.player.invenio.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * Describes the current network for debug messages.
 */
public class Connectivity {

    public String getConnectInfo() {
        ConnectivityManager cm = (ConnectivityManager) RingtoneApplication.getApplicationInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give "no network".
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null)
            return "no network";
        // The subtype is added only when present, and a network that is not connected shows its
        // state, giving for example "WIFI connected", "MOBILE/LTE connected" or "MOBILE
        // CONNECTING".
        return info.getTypeName() + (info.getSubtypeName() == null || info.getSubtypeName().isEmpty() ? "" : "/" + info.getSubtypeName())
                + (info.isConnected() ? " connected" : " " + info.getState());
    }
}
