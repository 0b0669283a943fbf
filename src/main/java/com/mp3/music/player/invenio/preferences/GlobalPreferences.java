/*
 * Caches app-wide settings from the inherited prefs store and exposes them through a lazily
 * created singleton. The private constructor reads each value once with a default and migrates the
 * old background-image key. Setters write to prefs and update the cached field together, either
 * through setInt or through an editor with apply. It builds ColorScheme objects from the stored
 * theme index and custom description, takes them back through saveColorScheme, and can rebuild its
 * whole state from a backup map.
 */
package com.mp3.music.player.invenio.preferences;

import android.content.SharedPreferences;
import android.content.res.Resources;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.Utils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

public class GlobalPreferences extends AbstractGlobalPreferences {

    /**
     * Value meaning not yet parsed. arePlaylistsParsed treats any value that is not above zero the
     * same way.
     */
    private final int UNINITIALIZED = -1;
    private final String THEME_INDEX = "TI";
    private final String SHOW_CONTENT_TYPE = "SCT";
    private final String TIMER_FOR_SLEEP_VALUE = "TFSV";
    private final String PLAYLISTS_SORT_MODE = "pl_s_m";
    private final String NEED_CONVERT_PLAYLIST_SONG_ID_TO_LOCAL_MEDIA_STORE = "nd_c_pl_s_id_t_l_ms";
    private final String NEED_CONVERT_PLAYLIST_SONG_ID_TO_SYSTEM_MEDIA_STORE = "nd_c_pl_s_id_t_s_ms";
    private final String FORCED_USE_SYSTEM_MEDIA_STORE = "frcd_u_s_md_str";
    private final String SCANNER_PARAMS = "scnnr_prms";
    private final String CUSTOM_THEME_DESCRIPTION = "cstm_thm_dscrptn";
    private final String BACKGROUND_IMAGE_ID = "bcknd_img_id";
    private final String BACKG_IMAGE_ID = "bbb_imh_id";
    private final String PLAYLISTS_DONE = "p_d_52";

    /**
     * Three days in milliseconds, 259,200,000, which fits in an int.
     */
    private static int TIME_DELAY_FOR_FORCED_USE_SYSTEM_MEDIASTORE = (int)TimeUnit.DAYS.toMillis(3);
    /**
     * Created on the first getInstance call and replaced by restorePrefsFromBackup. References
     * taken before a restore still point at the old object and its cached fields.
     */
    private static GlobalPreferences instance;

    private int playlistsAlreadyParsedFromContentResolver;
    private int backgroundImageId;
    private int folderSortMode;
    private int needConvertPlaylistSongIdToLocalMediaStore;
    private int needConvertPlaylistSongIdToSystemMediaStore;
    private int themeIndex;
    private int playlistSortMode;
    private long timerForSleepValue;
    private String scannerParams;
    private String showContentType;

    private GlobalPreferences() {
        // The default 5 selects the DOWNLOADER_DARK preset in ColorScheme when no theme was ever
        // saved.
        themeIndex = prefs.getInt(THEME_INDEX, 5);

        playlistsAlreadyParsedFromContentResolver = prefs.getInt(PLAYLISTS_DONE, UNINITIALIZED);
        showContentType = prefs.getString(SHOW_CONTENT_TYPE, "0123");
        timerForSleepValue = prefs.getLong(TIMER_FOR_SLEEP_VALUE, 0);
        playlistSortMode = prefs.getInt(PLAYLISTS_SORT_MODE, 1);
        // Both conversion flags start at 1, meaning conversion is needed, until a complete call
        // stores 0.
        needConvertPlaylistSongIdToLocalMediaStore = prefs.getInt(NEED_CONVERT_PLAYLIST_SONG_ID_TO_LOCAL_MEDIA_STORE, 1);
        needConvertPlaylistSongIdToSystemMediaStore = prefs.getInt(NEED_CONVERT_PLAYLIST_SONG_ID_TO_SYSTEM_MEDIA_STORE, 1);

        scannerParams = prefs.getString(SCANNER_PARAMS, "");

        // -1000 means the new key is absent. It is kept distinct from -1 and -2, which are copied
        // as they are. isUseBackgroundImage treats -2 as no image.
        backgroundImageId = prefs.getInt(BACKG_IMAGE_ID, -1000);
        // migrate the old resource-id based value to the numeric suffix of the "background" resource name
        if (backgroundImageId == -1000) {
            backgroundImageId = prefs.getInt(BACKGROUND_IMAGE_ID, -2);
            // Any other old value is treated as a resource id: a name like "background7" becomes
            // 7. An unknown id, a name without that prefix, or a non-numeric suffix falls back to
            // -2.
            if (backgroundImageId != -1 && backgroundImageId != -2) {
                int id;
                try {
                    Resources res = RingtoneApplication.getApplicationInstance().getResources();
                    String resName = res.getResourceEntryName(backgroundImageId);
                    if (resName.startsWith("background")) {
                        id = Integer.parseInt(resName.replace("background", ""));
                    } else {
                        id = -2;
                    }
                } catch (Exception e) {
                    id = -2;
                    Utils.printStackTraceOnlyForDebug(e);
                }
                // Writing the new key means later constructions find it set and skip this whole
                // block.
                backgroundImageId = setInt(BACKG_IMAGE_ID, id);
            } else {
                // A missing old key (default -2) or a stored -1 is copied to the new key
                // unchanged.
                backgroundImageId = setInt(BACKG_IMAGE_ID, backgroundImageId);
            }
        }
    }

    public static GlobalPreferences getInstance() {
        if (instance == null) {
            instance = new GlobalPreferences();
        }
        return instance;
    }

    /**
     * Only positive counts are persisted. Zero or a negative value resets the cache to
     * UNINITIALIZED without writing, so the stored value stays as it was until the next load.
     */
    public void setPlaylistsAlreadyParsedFromContentResolver(int playlistsAlreadyParsedFromContentResolver) {
        if (playlistsAlreadyParsedFromContentResolver > 0) {
            this.playlistsAlreadyParsedFromContentResolver = setInt(PLAYLISTS_DONE, playlistsAlreadyParsedFromContentResolver);
        } else {
            this.playlistsAlreadyParsedFromContentResolver = UNINITIALIZED;
        }
    }

    public boolean arePlaylistsParsed() {
        return playlistsAlreadyParsedFromContentResolver > 0;
    }

    public int getTheme() {
        return themeIndex;
    }

    public void setTheme(int theme) {
        this.themeIndex = setInt(THEME_INDEX, theme);
    }

    public String getContentType() {
        return showContentType;
    }

    public void setContentType(String contentType) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SHOW_CONTENT_TYPE, contentType);
        editor.apply();
        showContentType = contentType;
    }

    public long getTimerValue() {
        return timerForSleepValue;
    }

    public void setTimerValue(long time) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(TIMER_FOR_SLEEP_VALUE, time);
        editor.apply();
        timerForSleepValue = time;
    }

    public int getPlaylistsSortMode() {
        return playlistSortMode;
    }

    public void setPlaylistsSortMode(int playlistsSortMode) {
        playlistSortMode = setInt(PLAYLISTS_SORT_MODE, playlistsSortMode);
    }

    /**
     * Values above 5 wrap to 0 and negatives clamp to 0, so the stored position always lies in 0
     * to 5.
     */
    public void setViewPagerPosition(int viewPagerPosition) {
        if (viewPagerPosition > 5) {
            viewPagerPosition = 0;
        }
        this.viewPagerPosition = setInt("PP", viewPagerPosition >=0 ? viewPagerPosition : 0);
    }

    /**
     * Uses commit, which writes synchronously, unlike the editors here that call apply.
     */
    private long setLong(String key, long value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, value);
        editor.commit();
        return value;
    }

    /**
     * An inherited firstLaunch value below 60 counts as a first launch. Each such call also stores
     * UNINITIALIZED for the playlist flag, so arePlaylistsParsed returns false afterwards.
     */
    @Override
    public boolean isFirstLaunch() {
        boolean firstLaunch = this.firstLaunch < 60;
        if (firstLaunch) {
            playlistsAlreadyParsedFromContentResolver = setInt(PLAYLISTS_DONE, UNINITIALIZED);
        }
        return firstLaunch;
    }

    @Override
    public boolean isUseBackgroundImage() {
        return getBackgroundImageId() != -2;
    }

    public boolean needConvertPlaylistSongIdToLocalFormat() {
        return needConvertPlaylistSongIdToLocalMediaStore > 0;
    }

    /**
     * Completing one direction re-arms the other: the local flag drops to 0 and the system flag
     * returns to 1. completeConvertPlaylistSongIdToSystemFormat does the mirror image.
     */
    public void completeConvertPlaylistSongIdToLocalFormat() {
        needConvertPlaylistSongIdToLocalMediaStore = setInt(NEED_CONVERT_PLAYLIST_SONG_ID_TO_LOCAL_MEDIA_STORE, 0);
        resetStatusConvertPlaylistSongIdToSystemFormat();
    }

    public void resetStatusConvertPlaylistSongIdToLocalFormat() {
        needConvertPlaylistSongIdToLocalMediaStore = setInt(NEED_CONVERT_PLAYLIST_SONG_ID_TO_LOCAL_MEDIA_STORE, 1);
    }

    public boolean needConvertPlaylistSongIdToSystemFormat() {
        return needConvertPlaylistSongIdToSystemMediaStore > 0;
    }

    public void completeConvertPlaylistSongIdToSystemFormat() {
        needConvertPlaylistSongIdToSystemMediaStore = setInt(NEED_CONVERT_PLAYLIST_SONG_ID_TO_SYSTEM_MEDIA_STORE, 0);
        resetStatusConvertPlaylistSongIdToLocalFormat();
    }

    public void resetStatusConvertPlaylistSongIdToSystemFormat() {
        needConvertPlaylistSongIdToSystemMediaStore = setInt(NEED_CONVERT_PLAYLIST_SONG_ID_TO_SYSTEM_MEDIA_STORE, 1);
    }

    @Override
    public String getScannerParams() {
        return scannerParams;
    }

    public void setScannerParams(String scanErrorDescription) {
        scannerParams = scanErrorDescription;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(SCANNER_PARAMS, scanErrorDescription);
        editor.apply();
    }

    @Override
    public ColorScheme getColorScheme() {
        // Builds a fresh ColorScheme on every call. The description is re-read from prefs, while
        // the theme index comes from the cached field.
        int colorSchemeID = themeIndex;
        String description = prefs.getString(CUSTOM_THEME_DESCRIPTION, "");
        return new ColorScheme(colorSchemeID, description);
    }

    /**
     * Called from ColorScheme.saveColorScheme. It updates the cached themeIndex so the next
     * getColorScheme sees the new id, and it receives an empty description for presets.
     */
    public void saveColorScheme(int colorSchemeID, String description) {
        this.themeIndex = colorSchemeID;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(THEME_INDEX, themeIndex);
        editor.putString(CUSTOM_THEME_DESCRIPTION, description);
        editor.apply();
    }

    @Override
    public int getBackgroundImageId() {
        return backgroundImageId;
    }

    public void setBackgroundImageId(int backgroundImageId) {
        this.backgroundImageId = setInt(BACKG_IMAGE_ID, backgroundImageId);
    }

    /**
     * Clears every stored key first, so any key not listed below, such as the conversion flags and
     * the custom theme description, returns to its default. Listed int keys are parsed, and a
     * non-numeric value throws NumberFormatException after the clear has already been applied.
     */
    public void restorePrefsFromBackup(Map<String, String> prefs) {
        if (prefs == null) {
            return;
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.clear().apply();
        for (Map.Entry<String, String> entry : prefs.entrySet()) {
            switch (entry.getKey()) {
                case "PP":
                case "PM":
                case "alb_s_m":
                case "art_s_m":
                case "ltr_s_m":
                case THEME_INDEX:
                case "fol_s_m":
                case PLAYLISTS_SORT_MODE:
                case BACKGROUND_IMAGE_ID:
                    editor.putInt(entry.getKey(), Integer.parseInt(entry.getValue()));
                    break;
                case SHOW_CONTENT_TYPE:
                case SCANNER_PARAMS:
                    editor.putString(entry.getKey(), entry.getValue());
                    break;
            }
        }
        editor.apply();
        // The new instance reloads from the rebuilt prefs. Only the old background key is
        // restored, so its constructor reruns the background-image migration.
        instance = new GlobalPreferences();
    }
}
