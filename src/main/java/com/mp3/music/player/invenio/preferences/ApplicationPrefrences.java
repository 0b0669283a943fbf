/*
 * Keeps the app's settings in one private SharedPreferences store and mirrors most of them in
 * fields of a single lazily created instance. The constructor reads most cached values once, with
 * a default for each missing key, and most setters write the store through a put helper with
 * apply() and update the matching field, so getters return the cached copy without touching the
 * store. Some values, such as home folders, the clear flag and the debug paths, are read from the
 * store on every call instead. restorePrefsFromBackup clears the store, rewrites it from text
 * values typed by key and replaces the shared instance, so the next getInstance() reloads
 * everything.
 */
package com.mp3.music.player.invenio.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import com.google.gson.Gson;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class ApplicationPrefrences {

    /**
     * Name of the private preferences file that every key in this class is stored in.
     */
    public static final String PREF_NAME = "RingtonePreference";

    /**
     * Keys for the five home folders, used by getHomeFolder, resetAllHomeFolders and the restore
     * switch; KEY_D_PATH is the same key text as DOWNLOAD_PATH.
     */
    public final String MUSIC_PATH = "music_path";
    public final String NOTIF_PATH = "notif_path";
    public final String ALARM_PATH = "alarm_path";
    public final String RINGTONE_PATH = "ringtone_path";
    public final String DOWNLOAD_PATH = "d_path";
    public final String KEY_D_PATH = DOWNLOAD_PATH;

    /**
     * Relative folders that getHomeFolder appends to the internal storage directory when nothing
     * is stored under the matching key.
     */
    public final String DEFAULT_PATH_PATTERN = "media/audio/";
    public final String MUSIC_PATH_DEFAULT = DEFAULT_PATH_PATTERN + "Music/";
    public final String NOTIFICATION_DEFAULT_APTH = DEFAULT_PATH_PATTERN + "Notifications/";
    public final String ALARM_DEFAULT_PATH = DEFAULT_PATH_PATTERN + "Alarms/";
    public final String RINGTONE_DEFAULT_PATH = DEFAULT_PATH_PATTERN + "Ringtones/";


    /**
     * The shared instance. restorePrefsFromBackup replaces it, so a reference kept from an earlier
     * getInstance() call keeps its old cached values.
     */
    private static ApplicationPrefrences mInstance;

    private final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Key texts stored in the file. Changing one means values saved under the old text are no
     * longer read, and both the constructor and the restore switch depend on them.
     */
    private final String DEEP_SEARCH_ENABLED = "dde";

    private final String EQ_IS_EQ_CHECKED = "eqc";
    private final String EQ_PRESET = "eqp";
    private final String EQ_BAND = "band";
    private final String EQ_IS_BB_CHECKED = "bbc";
    private final String EQ_BB_STRENGTH = "bbs";
    private final String EQ_IS_LE_CHECKED = "lec";
    private final String EQ_LE_GAIN = "sys_le_gaine";

    private final String EQ_VR_STRENGTH = "vrs";
    private final String EQ_IS_VR_CHECKED = "vrc";
    private final String EQ_RB_PRESET = "rbp";
    private final String EQ_IS_RB_CHECKED = "rbc";

    //root access
    private final String GLOBAL_TREE_URI = "open_document_tree";
    private final String ROOT_ACCESS_DO_NOT_SHOW = "ra_hide";
    //wma supports
    private final String SUPPORTS_WMA = "ok_wma";


    //jamendo
    private final String JS_ID = "jsid";
    private final String JS_SITE_HASH = "js_s_h";

    private final String EXPLORER_SORT_TYPE = "ex_srt_t";



    private final String APP_LANGUAGE = "app_lng";
    private final String RTL_FLAG = "rtl";
    private final String SHARED_EXTERNAL_DIRECTORY = "shrd_ext_dir";
    private final String SHARED_INTERNAL_DIRECTORY = "shrd_int_dir";


    private final String FIRST_INSTALL_TIME = "FIT";

    private final String GP_USER_MESSAGE_ID = "UMID";

    private final String AUDIO_SPEED = "A_S";
    private final String AUDIO_BALANCE = "A_B";
    private final String USE_EXO_PLAYER = "U_E_P";

    private final String TAB_CONFIG = "TB_CNFG";

    private final String SYSTEM_EQ_BANDS = "SYST_EQ_BAND";
    private final String FFMPEG_EQ_BANDS = "FFMPG_EQ_BNDS";

    private final String FFMPEG_EQ_PRESET = "FFMPG_PRESET";

    private final String USED_MEDIA_PLAYER_ID = "U_MP_ID";
    private final String SUGGESIONS = "SGGGGGG";
    private final String FFMPEG_BASS = "FFMPG_BASS";
    private final String FFMPEG_TREBLE = "FFMPG_TRBL";
    private final String FFMPEG_LE_GAIN = "FFMPG_LE";

    private final String NATIVE_CRASH = "NTV_CRSH";

    private final String DEBUG_FILE = "DBG_FLE";

    private final String NEED_CLEAR_PREFS = "KKKK";

    /**
     * In-memory copies of stored values. Initial values matter only for the lazily read jamendoId
     * and jamendoSiteHash, where null means not yet read; the constructor overwrites the rest,
     * e.g. supportsWma becomes the stored value or 0, never the -1 set here.
     */
    private int supportsWma = -1;
    private String jamendoId = null;
    private String jamendoSiteHash = null;
    private ArrayList<String> suggestions;
    private long firstInstallTime = -1;
    private int userMessageId = -1;
    private int usedMediaPlayerId;

    private boolean equaliser_isChecked;
    private boolean equalizer_bassboostIsChecked;
    private boolean equalizer_loudnessEnhanserChecked;
    private boolean equalizer_virtualizerChecked;
    private boolean equalizer_reverbChecked;
    private float systemLoudnessGain;
    private float ffmpegLoudnessGain;
    private int equalizer_Preset;
    private short equalizer_BassboostStrength;
    private short equalizer_VirtualizerStrength;
    private int equalizer_ReverbPreset;
    private String global_treeUri;
    private boolean showRootAccessFrame;
    private boolean deepSearchEnabled;
    private int sortType;

    private String appLanguage;
    private int isRTL;
    /**
     * Null until the first get call reads the store or a set call caches a value.
     */
    private String sharedInternalStorageDirectory;
    private String sharedExternalStorageDirectory;

    private float audioSpeed = 1f;
    private float audioBalance = 0f;
    private String tabConfig;

    private String systemEqualizerBandsLevels;
    private String ffmpegEqualizerBandsLevels;
    private int ffmpegBass = 0;
    private int ffmpegTreble = 0;

    private SharedPreferences sharedPreferences;


    /**
     * The store comes from the application instance, so RingtoneApplication must already exist
     * when getInstance() is first called.
     */
    private ApplicationPrefrences() {
        sharedPreferences =
                RingtoneApplication.getApplicationInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        equaliser_isChecked = sharedPreferences.getBoolean(EQ_IS_EQ_CHECKED, false);
        equalizer_bassboostIsChecked = sharedPreferences.getBoolean(EQ_IS_BB_CHECKED, false);
        equalizer_loudnessEnhanserChecked = sharedPreferences.getBoolean(EQ_IS_LE_CHECKED, false);
        equalizer_Preset = sharedPreferences.getInt(EQ_PRESET, 0);
        // Strength is stored as an int and narrowed back to short here; the setter only accepts
        // shorts, so values it saved come back unchanged.
        equalizer_BassboostStrength = (short) sharedPreferences.getInt(EQ_BB_STRENGTH, 0);

        systemLoudnessGain = sharedPreferences.getFloat(EQ_LE_GAIN, 0);

        equalizer_virtualizerChecked = sharedPreferences.getBoolean(EQ_IS_VR_CHECKED, false);
        equalizer_reverbChecked = sharedPreferences.getBoolean(EQ_IS_RB_CHECKED, false);
        equalizer_VirtualizerStrength = (short) sharedPreferences.getInt(EQ_VR_STRENGTH, 0);
        equalizer_ReverbPreset = sharedPreferences.getInt(EQ_RB_PRESET, 0);

        // Same defaults as the field initializers, so a missing key leaves speed at 1f and balance
        // at 0f.
        audioSpeed = sharedPreferences.getFloat(AUDIO_SPEED, 1f);
        audioBalance = sharedPreferences.getFloat(AUDIO_BALANCE, 0f);


        // Null when no tree uri has been stored.
        global_treeUri = sharedPreferences.getString(GLOBAL_TREE_URI, null);

        // drop a stored tree uri that can no longer be resolved
        if (global_treeUri != null && !global_treeUri.equals(Constants.getInstance().DENY_TREE_URI)) {
            // The deny marker is skipped because it is not a uri to resolve. For a real uri, a
            // null DocumentFile clears the field and the key, since putString with null removes
            // the key, and isTreeUriGranted then reports false.
            if (DocumentFile.fromTreeUri(RingtoneApplication.getApplicationInstance(), Uri.parse(global_treeUri)) == null) {
                global_treeUri = null;
                sharedPreferences.edit().putString(GLOBAL_TREE_URI, null).apply();
            }
        }


        // Stored under the do-not-show key but read as whether to show; a missing key means the
        // frame is shown. hideRootAccessFrame writes the inverted value under the same key.
        showRootAccessFrame = sharedPreferences.getBoolean(ROOT_ACCESS_DO_NOT_SHOW, true);
        deepSearchEnabled = sharedPreferences.getBoolean(DEEP_SEARCH_ENABLED, false);

        supportsWma = sharedPreferences.getInt(SUPPORTS_WMA, 0);

        sortType = sharedPreferences.getInt(EXPLORER_SORT_TYPE, 2);

        // The device language is only a fallback and is not written back; nothing is stored until
        // setAppLanguage is called.
        appLanguage = sharedPreferences.getString(APP_LANGUAGE, Locale.getDefault().getLanguage());
        // -1 means no stored choice; see isUseRTLFlag and isRTL for how the values are read.
        isRTL = sharedPreferences.getInt(RTL_FLAG, -1);

        firstInstallTime = sharedPreferences.getLong(FIRST_INSTALL_TIME, -1);
        userMessageId = sharedPreferences.getInt(GP_USER_MESSAGE_ID, -1);

        // The default pattern is returned by getTabConfig but is not saved until setTabConfig
        // runs.
        tabConfig = sharedPreferences.getString(TAB_CONFIG, "530124");

        // Empty strings mean no band levels have been saved.
        systemEqualizerBandsLevels = sharedPreferences.getString(SYSTEM_EQ_BANDS, "");
        ffmpegEqualizerBandsLevels = sharedPreferences.getString(FFMPEG_EQ_BANDS, "");

        usedMediaPlayerId = sharedPreferences.getInt(USED_MEDIA_PLAYER_ID, 2);

        try {
            // Gson returns null for the empty default text, which the null check turns into an
            // empty list; malformed JSON throws and also ends in an empty list. The raw ArrayList
            // type means elements are whatever Gson builds for each JSON value.
            suggestions = new Gson().fromJson(sharedPreferences.getString(SUGGESIONS, ""), ArrayList.class);
            if (suggestions == null) {
                suggestions = new ArrayList<>();
            }
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
            suggestions = new ArrayList<>();
        }



        ffmpegBass = sharedPreferences.getInt(FFMPEG_BASS, 0);
        ffmpegTreble = sharedPreferences.getInt(FFMPEG_TREBLE, 0);
        ffmpegLoudnessGain = sharedPreferences.getFloat(FFMPEG_LE_GAIN, 0);

    }


    /**
     * Creates the instance on the first call and returns the same object afterwards until a
     * restore replaces it.
     */
    public static ApplicationPrefrences getInstance() {
        if (mInstance == null) {
            mInstance = new ApplicationPrefrences();
        }
        return mInstance;
    }


    /**
     * Writes the time and returns it, so a caller can save and use it in one step; getInstallTime
     * gives -1 while nothing is saved.
     */
    public long putInstallTime(long time) {
        this.firstInstallTime = time;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(FIRST_INSTALL_TIME, this.firstInstallTime);
        editor.apply();
        return firstInstallTime;
    }

    public long getInstallTime() {
        return this.firstInstallTime;
    }


    public String getTreeUri() {
        return global_treeUri;
    }

    /**
     * Passing null removes the key, which isTreeUriGranted reads as not granted; storing the deny
     * marker also reads as not granted.
     */
    public void setTreeUri(String treeUri) {
        this.global_treeUri = treeUri;
        putString(GLOBAL_TREE_URI, this.global_treeUri);
    }

    /**
     * Both null and the deny marker give false; any other stored text counts as granted without
     * being resolved again here.
     */
    public boolean isTreeUriGranted() {
        if (global_treeUri != null && !global_treeUri.equals(Constants.getInstance().DENY_TREE_URI)) {
            return true;
        }
        return false;
    }

    public boolean isEqualiser_isChecked() {
        return equaliser_isChecked;
    }

    public void setEqualiser_isChecked(boolean equaliser_isChecked) {
        // The put helpers return their argument, so storing and caching happen in one expression;
        // apply() writes to disk in the background, while later reads of the store already see the
        // new value.
        this.equaliser_isChecked = putBoolean(EQ_IS_EQ_CHECKED, equaliser_isChecked);
    }

    public boolean isEqualizer_bassboostIsChecked() {
        return equalizer_bassboostIsChecked;
    }

    public void setEqualizer_bassboostIsChecked(boolean equalizer_bassboostIsChecked) {
        this.equalizer_bassboostIsChecked = putBoolean(EQ_IS_BB_CHECKED, equalizer_bassboostIsChecked);
    }

    public boolean isEqualizer_loudnessEnhanserChecked() {
        return equalizer_loudnessEnhanserChecked;
    }

    public void setEqualizer_loudnessEnhanserChecked(boolean equalizer_loudnessEnhanserChecked) {
        this.equalizer_loudnessEnhanserChecked = putBoolean(EQ_IS_LE_CHECKED, equalizer_loudnessEnhanserChecked);
    }

    public int getEqualizer_Preset() {
        return equalizer_Preset;
    }

    public void setEqualizer_Preset(int equalizer_Preset) {
        this.equalizer_Preset = putInt(EQ_PRESET, equalizer_Preset);
    }

    public short getEqualizer_BassboostStrength() {
        return equalizer_BassboostStrength;
    }

    public void setEqualizer_BassboostStrength(short equalizer_BassboostStrength) {
        this.equalizer_BassboostStrength = equalizer_BassboostStrength;
        putInt(EQ_BB_STRENGTH, equalizer_BassboostStrength);
    }

    public float getSystemLoudnessGain() {
        return systemLoudnessGain;
    }

    public void setSystemLoudnessGain(float systemLoudnessGain) {
        this.systemLoudnessGain = putFloat(EQ_LE_GAIN, systemLoudnessGain);
    }

    public void setFFmpegLoudnessGain(float gain){
        this.ffmpegLoudnessGain = putFloat(FFMPEG_LE_GAIN, gain);
    }

    public float getFFmpegLoudnessGain(){
        return this.ffmpegLoudnessGain;
    }


    /**
     * Each band gets its own int key, e.g. band 3 with level -150 is stored as "band3" = -150;
     * nothing is cached and no getter here reads it back.
     */
    public void setEqualizer_Band(int band, short level) {
        putInt(EQ_BAND + band, level);
    }

    public short getEqualizer_VirtualizerStrength() {
        return equalizer_VirtualizerStrength;
    }

    public void setEqualizer_VirtualizerStrength(short equalizer_VirtualizerStrength) {
        this.equalizer_VirtualizerStrength = equalizer_VirtualizerStrength;
        putInt(EQ_VR_STRENGTH, equalizer_VirtualizerStrength);
    }

    public boolean isEqualizer_virtualizerChecked() {
        return equalizer_virtualizerChecked;
    }

    public void setEqualizer_virtualizerChecked(boolean equalizer_virtualizerChecked) {
        this.equalizer_virtualizerChecked = equalizer_virtualizerChecked;
        putBoolean(EQ_IS_VR_CHECKED, equalizer_virtualizerChecked);
    }

    public int getEqualizer_ReverbPreset() {
        return equalizer_ReverbPreset;
    }

    public void setEqualizer_ReverbPreset(int equalizer_ReverbPreset) {
        this.equalizer_ReverbPreset = equalizer_ReverbPreset;
        putInt(EQ_RB_PRESET, equalizer_ReverbPreset);
    }

    public boolean isEqualizer_reverbChecked() {
        return equalizer_reverbChecked;
    }

    public void setEqualizer_reverbChecked(boolean equalizer_reverbChecked) {
        this.equalizer_reverbChecked = equalizer_reverbChecked;
        putBoolean(EQ_IS_RB_CHECKED, equalizer_reverbChecked);
    }


    public float getAudioSpeed() {
        return audioSpeed;
    }

    public void setAudioSpeed(float audioSpeed) {
        this.audioSpeed = putFloat(AUDIO_SPEED, audioSpeed);
    }

    public float getAudioBalance() {
        return audioBalance;
    }

    public void setAudioBalance(float audioBalance) {
        this.audioBalance = putFloat(AUDIO_BALANCE, audioBalance);
    }


    public boolean showRootAccessFrame() {
        return showRootAccessFrame;
    }

    /**
     * The argument is inverted before storing: hideRootAccessFrame(true) stores false, so
     * showRootAccessFrame() then returns false; passing false shows the frame again.
     */
    public void hideRootAccessFrame(boolean showRootAccessFrame) {
        this.showRootAccessFrame = !showRootAccessFrame;
        putBoolean(ROOT_ACCESS_DO_NOT_SHOW, this.showRootAccessFrame);
    }

    /********
     * Home folders
     *****/


    public String getHomeFolder(String keyName) {
        String destinationFolder = null;
        // A null key skips the lookup and goes straight to the default folder.
        if (keyName != null) {
            // Any key text can be read here, not only the five folder keys; a key that holds a
            // non-string value makes getString throw ClassCastException.
            destinationFolder = sharedPreferences.getString(keyName, null);
        }
        if (destinationFolder == null) {
            String dextFold = StorageHelper.getInstance().getInternalStorageDirectory();
            // Adds the separator only when needed, e.g. "/storage/emulated/0/" plus MUSIC_PATH
            // gives "/storage/emulated/0/media/audio/Music/". The default is rebuilt on every call
            // and never stored.
            destinationFolder = dextFold + (dextFold.endsWith("/") ? "" : Constants.getInstance().FILE_SEPARATOR);
            // A null key switches on the empty string and lands in the default branch.
            switch (keyName == null ? "" : keyName) {
                case MUSIC_PATH:
                    destinationFolder = destinationFolder + MUSIC_PATH_DEFAULT;
                    break;
                case NOTIF_PATH:
                    destinationFolder = destinationFolder + NOTIFICATION_DEFAULT_APTH;
                    break;
                case ALARM_PATH:
                    destinationFolder = destinationFolder + ALARM_DEFAULT_PATH;
                    break;
                case RINGTONE_PATH:
                    destinationFolder = destinationFolder + RINGTONE_DEFAULT_PATH;
                    break;
                // Download and unknown keys discard the prefix built above and use the default
                // music directory from StorageHelper instead.
                case DOWNLOAD_PATH:
                    destinationFolder = StorageHelper.getInstance().getDefaultMusicDirectory();
                    break;
                default:
                    destinationFolder = StorageHelper.getInstance().getDefaultMusicDirectory();
            }
        }

        // Folders are created only when isHigherThenQApi() returns false; the mkdirs result is not
        // checked, so the returned path may still not exist.
        if (!Utils.isHigherThenQApi()) {
            File f = new File(destinationFolder);
            if (!f.exists()) {
                f.mkdirs();
            }
        }
        return destinationFolder;
    }

    /**
     * save a home folder path under the given key
     */
    public void putHomeFolder(String key, String value) {
        // A null value removes the key, so getHomeFolder falls back to the default for it.
        putString(key, value);
    }

    /**
     * reset all input home folders to default values
     */
    public void resetAllHomeFolders() {
        // Removing the keys instead of writing paths makes getHomeFolder rebuild each default from
        // the current storage directory; one editor keeps the five removals in a single apply().
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(MUSIC_PATH);
        editor.remove(NOTIF_PATH);
        editor.remove(ALARM_PATH);
        editor.remove(RINGTONE_PATH);
        editor.remove(DOWNLOAD_PATH);
        editor.apply();
    }


    public boolean getDeepSearchEnabled() {
        return deepSearchEnabled;
    }

    public void setDeepSearchEnabled(boolean deepSearchEnable) {
        putBoolean(DEEP_SEARCH_ENABLED, deepSearchEnable);
        this.deepSearchEnabled = deepSearchEnable;
    }


    public int getSupportsWMA() {
        return supportsWma;
    }

    /**
     * This key is skipped by restorePrefsFromBackup, so after a restore getSupportsWMA reads 0
     * again.
     */
    public void setSupportsWMA(int supports) {
        putInt(SUPPORTS_WMA, supports);
        this.supportsWma = supports;
    }

    /**
     * put jamendo id
     */
    public void putJamendoId(String id) {
        // Storing null removes the key and caches null, so the next getJamendoId re-reads and
        // returns "Z".
        this.jamendoId = putString(JS_ID, id);
    }

    /**
     * get jamendo id
     *
     * @return ID
     */
    public String getJamendoId() {
        // Read lazily on the first call; "Z" is returned when nothing is stored.
        if (jamendoId == null) {
            jamendoId = sharedPreferences.getString(JS_ID, "Z");
        }
        return jamendoId;
    }

    /**
     * put jamendo site hash
     */
    public void putJamendoSiteHash(String hash) {
        jamendoSiteHash = putString(JS_SITE_HASH, hash);
    }

    /**
     * get jamendo site hash
     *
     * @return hash
     */
    public String getJamendoSiteHash() {
        // Same lazy read as getJamendoId, with "Z" when nothing is stored.
        if (jamendoSiteHash == null) {
            jamendoSiteHash = sharedPreferences.getString(JS_SITE_HASH, "Z");
        }
        return jamendoSiteHash;
    }

    /**
     * get user message id
     */
    public int getUserMessageId() {
        // -1 when no id has been saved.
        return userMessageId;
    }

    public void putUserMessageId(int userMessageId) {
        this.userMessageId = putInt(GP_USER_MESSAGE_ID, userMessageId);
    }


    /**
     * All methods for save all types params in sharedPrefaces
     */

    /**
     * put int parameter in prefrences
     *
     * @return input value
     */
    private int putInt(String key, int value) {
        // Each helper opens its own editor and applies it, so several calls are separate writes
        // rather than one batch.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.apply();
        return value;
    }

    /**
     * put float parameter in prefrences
     *
     * @return input value
     */
    private float putFloat(String key, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(key, value);
        editor.apply();
        return value;
    }

    /**
     * put boolean parameter in prefrences
     *
     * @return input value
     */
    private boolean putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
        return value;
    }

    /**
     * put string parameter in prefrences
     *
     * @return input value
     */
    public String putString(String key, String value) {
        // Public, so callers can write any key; a null value removes the key.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
        return value;
    }

    public String getString(String key) {
        // Null when the key is missing; throws ClassCastException if the key holds a value of
        // another type.
        return sharedPreferences.getString(key, null);
    }

    public int getSortType() {
        return sortType;
    }

    public void setSortType(int sortType) {
        putInt(EXPLORER_SORT_TYPE, sortType);
        this.sortType = sortType;
    }


    public String getAppLanguage() {
        return appLanguage;
    }

    void setAppLanguage(String appLanguage) {
        // Package-private, so only classes in this package can change the language.
        this.appLanguage = putString(APP_LANGUAGE, appLanguage);
    }

    /**
     * check if we use RTL flag
     */
    public boolean isUseRTLFlag() {
        // -1 gives false; 0 and 1 both give true.
        return isRTL >= 0;
    }

    /**
     * check if RTL layout is enabled
     */
    public boolean isRTL() {
        // Only 1 means RTL; 0 and -1 both give false.
        return isRTL == 1;
    }

    /**
     * set RTL flag
     */
    public void setRTL(int rtl) {
        this.isRTL = rtl;
        putInt(RTL_FLAG, rtl);
    }

    /**
     * get shared internal storage directory
     */
    public String getSharedInternalStorageDirectory(String input) {
        // The argument is only a fallback for the first read while nothing is cached, and it is
        // not stored: a first call with "/a" and nothing saved returns "/a", and a later call with
        // "/b" still returns "/a".
        if (sharedInternalStorageDirectory == null) {
            sharedInternalStorageDirectory = sharedPreferences.getString(SHARED_INTERNAL_DIRECTORY, input);
        }
        return sharedInternalStorageDirectory;
    }

    /**
     * get shared external storage directory
     */
    public String getSharedExternalStorageDirectory(String input) {
        if (sharedExternalStorageDirectory == null) {
            sharedExternalStorageDirectory = sharedPreferences.getString(SHARED_EXTERNAL_DIRECTORY, input);
        }
        return sharedExternalStorageDirectory;
    }

    /**
     * set internal shared directory the strng keyword (/mnt/,/storage/emulated/0,...)
     *
     * @param input key
     */
    public void setSharedInternalStorageDirectory(String input) {
        // Also caches the value, so later get calls return it whatever argument they pass.
        sharedInternalStorageDirectory = putString(SHARED_INTERNAL_DIRECTORY, input);
    }

    /**
     * set external shared directory the strng keyword (/mnt/,/storage/emulated/0,...)
     *
     * @param input key
     */
    public void setSharedExternalStorageDirectory(String input) {
        sharedExternalStorageDirectory = putString(SHARED_EXTERNAL_DIRECTORY, input);
    }


    /**
     * get all prefrences map
     *
     * @return all prefrences map
     */
    public Map<String, ?> convertToMap() {
        // Returns every stored key with its typed value; restorePrefsFromBackup takes the same
        // keys back with values given as text.
        return sharedPreferences.getAll();
    }

    /**
     * restore prefrences params from backup params
     *
     * @param input - input backup data
     */
    public void restorePrefsFromBackup(Map<String, String> input) {
        // A null map leaves the store and the instance untouched.
        if (input != null) {
            SharedPreferences.Editor tmpEditor = sharedPreferences.edit();
            // Clearing first means any key absent from the backup is gone and reads its default
            // after reload; the same editor is reused for the puts below and applied again at the
            // end.
            tmpEditor.clear().apply();
            for (Map.Entry<String, String> entry : input.entrySet()) {
                // The key decides the stored type. Listed string keys are copied as text, the five
                // equaliser switches and the deep search switch are parsed as booleans, and every
                // other key keeps the type its text shows.
                switch (entry.getKey()) {
                    // These two keys are never written, so after a restore supportsWma reads 0 and
                    // the root access frame shows again, whatever the backup held.
                    case SUPPORTS_WMA:
                        break;
                    case ROOT_ACCESS_DO_NOT_SHOW:
                        break;
                    case APP_LANGUAGE:
                    case GLOBAL_TREE_URI:
                    case SHARED_EXTERNAL_DIRECTORY:
                    case SHARED_INTERNAL_DIRECTORY:
                    case TAB_CONFIG:
                    case SYSTEM_EQ_BANDS:
                    case FFMPEG_EQ_BANDS:
                    case SUGGESIONS:
                    case JS_ID:
                    case JS_SITE_HASH:
                    case NATIVE_CRASH:
                    case DEBUG_FILE:
                    case MUSIC_PATH:
                    case NOTIF_PATH:
                    case ALARM_PATH:
                    case RINGTONE_PATH:
                    case DOWNLOAD_PATH:
                        tmpEditor.putString(entry.getKey(), entry.getValue());
                        break;
                    case DEEP_SEARCH_ENABLED:
                    case EQ_IS_BB_CHECKED:
                    case EQ_IS_EQ_CHECKED:
                    case EQ_IS_LE_CHECKED:
                    case EQ_IS_RB_CHECKED:
                    case EQ_IS_VR_CHECKED:
                        // parseBoolean gives true only for "true" in any letter case; any other
                        // text, or null, stores false.
                        tmpEditor.putBoolean(entry.getKey(), Boolean.parseBoolean(entry.getValue()));
                        break;
                    default:
                        // The backup also holds floats, longs and texts: each keeps its type.
                        try {
                            // Text "2" stores int 2, "5000000000" overflows int and stores a long,
                            // "1.5" stores a float and "abc" stores a string. The parsed type must
                            // match what the reading getter expects, because getInt, getLong and
                            // getFloat throw ClassCastException on another stored type.
                            tmpEditor.putInt(entry.getKey(), Integer.parseInt(entry.getValue()));
                        } catch (NumberFormatException notInt) {
                            try {
                                tmpEditor.putLong(entry.getKey(), Long.parseLong(entry.getValue()));
                            } catch (NumberFormatException notLong) {
                                try {
                                    tmpEditor.putFloat(entry.getKey(), Float.parseFloat(entry.getValue()));
                                } catch (NumberFormatException notFloat) {
                                    tmpEditor.putString(entry.getKey(), entry.getValue());
                                }
                            }
                        }
                        break;
                }
            }
            tmpEditor.apply();
            // The new instance rereads every cached field from the restored store and re-checks
            // the tree uri; the object this method ran on keeps its old values.
            mInstance = new ApplicationPrefrences();
        }
    }

    /**
     * get tab configs string pattern
     *
     * @return string pattern
     */
    public String getTabConfig() {
        return tabConfig;
    }

    /**
     * set input tabconfig pattern
     *
     * @param tabConfig - input pattern
     */
    public void setTabConfig(String tabConfig) {
        this.tabConfig = putString(TAB_CONFIG, tabConfig);
    }

    /**
     * check if prefrences need to be cleared
     */
    public boolean needCleatPrefs() {
        // Read from the store on each call; a missing key counts as 1, so this stays true until
        // setNeedClearPrefs stores another number.
        return sharedPreferences.getInt(NEED_CLEAR_PREFS, 1) == 1;
    }

    /**
     * set need clear prefrences flag
     */
    public void setNeedClearPrefs(int need) {
        putInt(NEED_CLEAR_PREFS, need);
    }


    public void setSystemEqualizerBandLvls(String arr) {
        // Band levels are stored as the caller's text with no parsing, so the caller chooses the
        // format and reads it back the same way.
        this.systemEqualizerBandsLevels = putString(SYSTEM_EQ_BANDS, arr);
    }
    public void setFFmpegEqualizerBandLvls(String arr) {
        this.ffmpegEqualizerBandsLevels = putString(FFMPEG_EQ_BANDS, arr);
    }

    public String getSystemEqualizerBandsLevels() {
        return this.systemEqualizerBandsLevels;
    }
    public String getFfmpegEqualizerBandsLevels() {
        return this.ffmpegEqualizerBandsLevels;
    }


    public int getUsedMediaPlayerId() {
        return usedMediaPlayerId;
    }

    public void setUsedMediaPlayerId(int id) {
        this.usedMediaPlayerId = putInt(USED_MEDIA_PLAYER_ID, id);
    }


    public ArrayList<String> getWebSuggestions() {
        // Returns the cached list object itself, not a copy.
        return this.suggestions;
    }

    public void saveSuggestions(ArrayList<String> list) {
        // The field now holds the caller's list object, so later changes to it show in
        // getWebSuggestions but reach the store only on the next save; a null list is written as
        // the JSON text null, which the constructor turns into an empty list.
        this.suggestions = list;
        putString(SUGGESIONS, new Gson().toJson(list));
    }

    public int getFFmpegBassValue() {
        return ffmpegBass;
    }

    public int getFFmpegTrebleValue() {
        return ffmpegTreble;
    }



    public void setFFmpegBassValue(int bassValue) {
        ffmpegBass = putInt(FFMPEG_BASS, bassValue);
    }
    public void setFFmpegTrebleValue(int trebleValue) {
        ffmpegTreble = putInt(FFMPEG_TREBLE, trebleValue);
    }



    public void setTrackPathForNativeDebug(String path){
        putString(NATIVE_CRASH, path);
    }

    public String getNativeCrash(){
        // "-" when no path has been stored.
        return sharedPreferences.getString(NATIVE_CRASH, "-");
    }

    public int getNativeEqualizerPreset() {
        // Returns -1 on every call; no stored value is read.
        return -1;
    }

    public String getSendFileForDebug(){
        // An empty string when no file name has been stored.
        return sharedPreferences.getString(DEBUG_FILE, "");
    }
    public void setSendedFileForDebug(String fileName){
        putString(DEBUG_FILE, fileName);
    }
}
