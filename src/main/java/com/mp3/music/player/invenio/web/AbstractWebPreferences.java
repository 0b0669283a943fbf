/*
 * Loads debug logging settings from a private shared preferences file into cached fields at
 * construction; putDebugInfo overwrites them from a three-element array, the getters return the
 * cached copies, and getBoolean reads the file directly.
 */
package com.mp3.music.player.invenio.web;

import android.content.SharedPreferences;

import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * Base class for the web preferences, holding the debug logging settings
 * stored in the web preferences file.
 */
public abstract class AbstractWebPreferences {
    public static final String WEB_PREFS_NAME = "WPNZZ";
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor editor;
    public final String SEND_DEBUG_LOGS = "sdl";
    public final String DEBUG_EVENTS_TO_TRACE = "dett";
    public final String DEBUG_SERVER = "ds";

    private boolean sendDebugLogs;
    private String debugEventsToTrace;
    private String debugServer;

    AbstractWebPreferences() {

        prefs = RingtoneApplication.getApplicationInstance()
                .getSharedPreferences(WEB_PREFS_NAME, 0);
        editor = prefs.edit();

        // load the stored debug settings from the web preferences file
        sendDebugLogs = prefs.getBoolean(SEND_DEBUG_LOGS, false);
        debugEventsToTrace = prefs.getString(DEBUG_EVENTS_TO_TRACE, "");
        // With no stored value, the server defaults to the current SecureConstants debug server.
        debugServer = prefs.getString(DEBUG_SERVER, SecureConstants.getInstance()._DEBUG_SERVER);
    }

    public void putDebugInfo(String params[]) {
        // Expects exactly flag, events and server; any other length or a null flag changes
        // nothing.
        if (params.length != 3) return;
        if (params[0] == null) return;

        // Only the exact string "true" enables logging, so "TRUE" disables it.
        sendDebugLogs = params[0].equals("true");
        editor.putBoolean(SEND_DEBUG_LOGS, sendDebugLogs);

        // Values of four characters or fewer are skipped, keeping the previous setting.
        if (params[1] != null && params[1].length() > 4) {
            editor.putString(DEBUG_EVENTS_TO_TRACE, params[1]);
            debugEventsToTrace = params[1];
        }
        if (params[2] != null && params[2].length() > 4) {
            debugServer = params[2];
            SecureConstants.getInstance()._DEBUG_SERVER = debugServer;

        }
        // Writes synchronously, blocking until the file is saved.
        editor.commit();
    }

    public boolean getSendDebugLogs() {
        return sendDebugLogs;
    }

    public String getDebugEventsToTrace() {
        return debugEventsToTrace;
    }

    public String getDebugServer() {
        return debugServer;
    }


    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }


}
