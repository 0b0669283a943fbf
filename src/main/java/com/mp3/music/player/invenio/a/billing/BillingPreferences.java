/*
 * A single shared object keeps two texts in a private SharedPreferences file, one shown before
 * billing and one after. When nothing is stored, each getter falls back to a string resource from
 * the application.
 */
package com.mp3.music.player.invenio.a.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

public class BillingPreferences {

    private static BillingPreferences instance;

    /**
     * The first call creates the instance; later calls return the same one, so every caller shares
     * one prefs object and one editor.
     */
    public static BillingPreferences getBillingPreferences() {
        if (instance == null)
            instance = new BillingPreferences();
        return instance;
    }

    public static final String BILLING_PREFS_NAME = "BP_N_";

    private final String PRE = "_pre";
    private final String POST = "post_";

    private SharedPreferences prefs;
    private SharedPreferences.Editor editor;
    private RingtoneApplication app;

    private BillingPreferences() {
        app = RingtoneApplication.getApplicationInstance();
        prefs = app.getSharedPreferences(BILLING_PREFS_NAME, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * commit writes to storage synchronously on the calling thread before it returns.
     */
    public void putPostBillingMessage(final String text) {
        editor.putString(POST, text);
        editor.commit();
    }//put

    /**
     * Returns the resource string when no post-billing text has been stored.
     */
    public String getPostBillingMessage() {
        return prefs.getString(POST,
                app.getCustomString(R.string.eseuehec___armdrosisarspongvp));
    }//get

    public void putPreBillingMessage(final String text) {
        editor.putString(PRE, text);
        editor.commit();
    }//put

    public String getPreBillingMessage() {
        return prefs.getString(PRE,
                app.getCustomString(R.string.es_rmpe_psiesaeorc_phvnraugsroe));
    }//get
}//cls
