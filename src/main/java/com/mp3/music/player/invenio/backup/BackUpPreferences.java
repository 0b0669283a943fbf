/*
 * Keeps backup and restore settings in a private SharedPreferences file behind one eagerly created
 * instance. Each getter supplies its own default when the key is unset. Each setter writes with
 * apply, so later reads see the value at once while the disk write happens in the background.
 * Preference snapshots kept for restore are stored as one delimited string and parsed back into a
 * map on read.
 */
package com.mp3.music.player.invenio.backup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;

import java.util.HashMap;
import java.util.Map;

public class BackUpPreferences {
    /**
     * Created when the class loads, and the constructor reads the application instance, so that
     * instance must already exist on first access.
     */
    private static final BackUpPreferences ourInstance = new BackUpPreferences();

    public static BackUpPreferences getInstance(){
        return ourInstance;
    }

    private final String PREF_NAME = "bckpprefs";

    private final String AUTH_TOKEN = "_tkn_";
    private final String CLOUD_ID = "_cldid_";
    private final String BACKUP_VERSION = "_bckp_vr_";
    private final String BACKUP_MODE = "_bcp_mode_";
    private final String GLOBAL_PREFS_RESTORE = "_glbl_prf_rest_";
    private final String APP_PREFS_RESTORE = "_app_pref_rest_";
    private final String NEED_RESTART_APP = "_restart_";
    private final String USE_ONLY_WIFI = "_only_wifi_";
    private final String AUTO_BACKUP = "_auto_bckp_";
    private final String LAST_SUCCESS_BACKUP = "_lst_scs_bckp_";
    private final String PREFS_SAVE_MODE = "_prfs_sv_md_";
    private final String PREFS_DEFERRED_TIME = "_dfrrd_tm_";

    /**
     * This is a regex, since String.split takes one. It matches the literal text ^_^ between
     * entries.
     */
    private final String PREFS_FILE_DELIMITER = "\\^_\\^";

    private SharedPreferences prefs;

    private BackUpPreferences() {
        prefs = RingtoneApplication.getApplicationInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setTokenDropBox(String token) {
        prefs.edit().putString(AUTH_TOKEN, token).apply();
    }

    public String getTokenDropBox() {
        return prefs.getString(AUTH_TOKEN, "");
    }

    public void setCloudIdSignIn(int cloudId) {
        prefs.edit().putInt(CLOUD_ID, cloudId).apply();
    }

    public int getCloudSignInId() {
        // When no cloud has been stored, the default comes from BackUpHelper rather than a
        // constant.
        return prefs.getInt(CLOUD_ID, BackUpHelper.getInstance().getDefaultCloudId());
    }

    public String getBackupVersion() {
        return prefs.getString(BACKUP_VERSION, "");
    }

    public void setBackupVersion(String value) {
        prefs.edit().putString(BACKUP_VERSION, value).apply();
    }

    public int getBackupMode() {
        // -1 means no mode has been stored yet.
        return prefs.getInt(BACKUP_MODE, -1);
    }

    public void setBackupMode(int backupMode) {
        prefs.edit().putInt(BACKUP_MODE, backupMode).apply();
    }

    public void setGlobalRestorePrefs(String value) {
        prefs.edit().putString(GLOBAL_PREFS_RESTORE, value).apply();
    }

    public void setAppRestorePrefs(String value) {
        prefs.edit().putString(APP_PREFS_RESTORE, value).apply();
    }

    /**
     * Returns null, not an empty map, when nothing is stored, so callers must check for null.
     */
    public Map<String, String> getGlobalPrefsRestoreMap() {
        String value = prefs.getString(GLOBAL_PREFS_RESTORE, "");
        if (TextUtils.isEmpty(value)) return null;

        return getPrefsMapFromString(value);
    }

    public Map<String, String> getAppPrefsRestoreMap() {
        String value = prefs.getString(APP_PREFS_RESTORE, "");
        if (TextUtils.isEmpty(value)) return null;

        return getPrefsMapFromString(value);
    }

    public boolean needRestartAppAfterRestore() {
        return prefs.getBoolean(NEED_RESTART_APP, false);
    }

    public void setRestartAppAfterRestore(boolean value) {
        prefs.edit().putBoolean(NEED_RESTART_APP, value).apply();
    }

    public void setUseOnlyWiFi(boolean value) {
        prefs.edit().putBoolean(USE_ONLY_WIFI, value).apply();
    }

    public boolean isOnlyWifi() {
        // Reads as true until setUseOnlyWiFi has stored a value.
        return prefs.getBoolean(USE_ONLY_WIFI, true);
    }

    public boolean isAutoBackup() {
        // Reads as true until setAutoBackup has stored a value.
        return prefs.getBoolean(AUTO_BACKUP, true);
    }

    public void setAutoBackup(boolean value) {
        prefs.edit().putBoolean(AUTO_BACKUP, value).apply();
    }

    public long getLastSuccessBackup() {
        return prefs.getLong(LAST_SUCCESS_BACKUP, -1);
    }

    public void setLastSuccessBackup(long value) {
        prefs.edit().putLong(LAST_SUCCESS_BACKUP, value).apply();
    }

    /**
     * The parameter shadows the field, so split runs on the passed string. Each entry must be
     * key::value. An entry without :: throws on keyVal[1] and is skipped, and so is k::, because
     * split drops the trailing empty part. Text after a second :: is dropped. For example,
     * a::1^_^b::2^_^c gives {a=1, b=2}, and a repeated key keeps its last value.
     */
    private Map<String, String> getPrefsMapFromString(String prefs) {
        String[] split = prefs.split(PREFS_FILE_DELIMITER);

        Map<String, String> prefsMap = new HashMap<>();
        for (String item : split) {
            try {
                String[] keyVal = item.split("::");
                prefsMap.put(keyVal[0], keyVal[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return prefsMap;
    }

    public void setPreferencesSaveMode(int value) {
        prefs.edit().putInt(PREFS_SAVE_MODE, value).apply();
    }

    public boolean needToSavePreferences() {
        // -1 is the unset default, so any stored mode, including 0, means preferences need saving.
        return getPreferencesSaveMode() != -1;
    }

    public int getPreferencesSaveMode() {
        return prefs.getInt(PREFS_SAVE_MODE, -1);
    }

    public boolean hasDeferredWorkTime(){
        // -1 is the unset default, so any stored time counts as a deferred job, even 0.
        return getDeferredJobTime() != -1;
    }

    public void setDeferredWorkTime(long time){
        prefs.edit().putLong(PREFS_DEFERRED_TIME,time).apply();
    }

    public long getDeferredJobTime(){
        return prefs.getLong(PREFS_DEFERRED_TIME,-1);
    }
}
