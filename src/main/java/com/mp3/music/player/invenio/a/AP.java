/*
 * Stores the ad configuration in a private preferences file and reads it back for the ad code.
 * putAdvertiserPreferences writes each element of the split server entry under "fld" plus its
 * index and marks the store initialized; the getters read single fields and return "" for one
 * never stored. The screen list and the GDPR flag are kept under their own keys. One instance
 * serves the whole process and is created on first use.
 */
package com.mp3.music.player.invenio.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp3.music.player.invenio.RingtoneApplication;

/**
 * The ad configuration that the start-up configuration (DDR) stores and the ad code reads.
 * The server's ad element is split at "--"; the fields kept here are: 1 the in-app banner
 * advertisers, 2 the full-screen ones (also used on back press), 3 the full-screen schedule,
 * 4 the in-app banner position, 5 the other ad type's advertisers, 6 the screens that show ads,
 * 8 the medium rectangle's advertisers. With nothing stored, no ad is shown.
 */
public class AP {
    /**
     * These are instance fields, so callers reach them through getInstance(); they are compared
     * with the number stored in field 4.
     */
    public final int INAPP_POSITION_TOP = 0;
    public final int INAPP_POSITION_BOTTOM = 1;
    public final int INAPP_POSITION_RANDOM = 2;

    private static final String PREFS = "a.AP";
    private static final String INITIALIZED = "init";
    private static final String PERIPHERAL = "prphrl";
    private static final String GDPR = "gdpr";
    private static final String FIELD = "fld";
    /**
     * Indexes into the stored array: field(SCHEDULE) reads the key "fld3".
     */
    private static final int IN_APP = 1, FULL_SCREEN = 2, SCHEDULE = 3, POSITION = 4, ANOTHER = 5, MEDIUM_RECTANGLE = 8;

    private static AP instance;
    private final SharedPreferences prefs;

    private AP() {
        // Needs the application instance to exist when getInstance is first called.
        prefs = RingtoneApplication.getApplicationInstance().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so two threads asking at the same moment still share one instance.
     */
    public static synchronized AP getInstance() {
        if (instance == null)
            instance = new AP();
        return instance;
    }

    public boolean isAPIninitialized() {
        return prefs.getBoolean(INITIALIZED, false);
    }

    /** Each "!"-separated entry of field 6 starts with the tag of a screen and holds its ad kinds. */
    public String getPeriphericalActivityAdvertisingInfo(String activityTag) {
        String all = prefs.getString(PERIPHERAL, null);
        if (activityTag == null || all == null)
            return null;
        // Example: with "MainA!PlayerB" stored, the tag "Player" returns "PlayerB"; the first
        // entry that starts with the tag wins, so a tag that begins another screen's tag matches
        // whichever entry comes first.
        for (String entry : all.split("!")) {
            if (entry.startsWith(activityTag))
                return entry;
        }
        return null;
    }

    /** Tens digit: attempts between two shows; units digit: most shows in a session. */
    public int getFullScreenSchedule() {
        // Unlike getInAppPosition, this throws NumberFormatException when the field is missing or
        // not a number, because a missing field reads as "".
        return Integer.parseInt(field(SCHEDULE).trim());
    }

    public int getInAppPosition() {
        try {
            // A missing or malformed field falls back to the bottom position.
            return Integer.parseInt(field(POSITION).trim());
        } catch (NumberFormatException e) {
            return INAPP_POSITION_BOTTOM;
        }
    }

    public boolean getSubjectToGDPR() {
        return prefs.getBoolean(GDPR, false);
    }

    public String getInAppBannerStatus() {
        return field(IN_APP);
    }

    public String getFullScreenBannerStatus() {
        return field(FULL_SCREEN);
    }

    public String getAnotherBannerStatus() {
        return field(ANOTHER);
    }

    public String getBackPressBannerStatus() {
        return field(FULL_SCREEN);
    }

    public String getMediumRectangleStatus() {
        return field(MEDIUM_RECTANGLE);
    }

    private String field(int index) {
        // Returns "" for a field never stored, and the status getters pass that on as it is.
        return prefs.getString(FIELD + index, "");
    }

    public void putPeriphericalAdvertisingActivities(String screens) {
        prefs.edit().putString(PERIPHERAL, screens).apply();
    }

    public void putAdvertiserPreferences(String[] fields) {
        SharedPreferences.Editor editor = prefs.edit();
        // Index 0 is written too: a 9-element entry writes the keys "fld0" to "fld8", and keys
        // past the new length keep their values from earlier saves.
        for (int i = 0; i < fields.length; i++)
            editor.putString(FIELD + i, fields[i]);
        // The flag is applied in the same editor as the fields, so the fields and the initialized
        // flag are stored together.
        editor.putBoolean(INITIALIZED, true).apply();
    }

    public void putSubjectToGDPR(boolean subjectToGDPR) {
        prefs.edit().putBoolean(GDPR, subjectToGDPR).apply();
    }
}
