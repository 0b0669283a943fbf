/*
 * Keeps the web layer's network settings in one lazily created shared instance, backed by the
 * inherited prefs store and its editor. The constructor reads five values and the country string
 * into fields once, so their getters return the cached copies, and each matching setter updates
 * the field and then writes it through. The API version and url pairs and the converter request
 * method are instead read from prefs on every call. Failed helper timestamps live only in memory
 * and are never written to prefs.
 */
package com.mp3.music.player.invenio.web;

import android.util.SparseArray;

public class WebPreferences extends AbstractWebPreferences {
    public final String SERVER_CONFIG_CONST = "scc";
    private final int SERVER_CONFIG_CONST_DEFAULT = 32689;
    public final String SERVERS_CONFIG = "sc";
    private final String SERVERS_CONFIG_DEFAULT = "1--1--32689";
    public final String DYNAMIC_DATA_ABOUT_INFO_LAST_UPDATE = "zxc";
    private final String DYNAMIC_DATA_ABOUT_INFO_LAST_UPDATE_DEFAULT = "-1";
    public final String DYNAMIC_DATA_YOUTUBE_MODE = "ym";
    private final int DYNAMIC_DATA_YOUTUBE_MODE_DEFAULT = 12345;
    public final String DYNAMIC_DATA_ACTIVE_S = "ays";
    private static WebPreferences instance;
    private final int DYNAMIC_DATA_ACTIVE_S_DEFAULT = 0;
    private final String ONLINE_VIDEO_CONVERTER_REQUEST_METHOD = "_rm_";

    private String serverConfig;
    private String aboutInfoLastUpfdate;
    private int youtubeMode;
    private int activeServer;
    private int serverConfigConst;
    private SparseArray<Long> failedYtHelpers = new SparseArray<>();
    private final String CHINA_COUNTRY = "chncntry";
    private String chinaCountry = null;

    private final String SEARCH_API_VERSION = "srchapiver";
    private final String SEARCH_API_SOURCE_LINK = "srchapiurl";

    private final String YT_NEW_API_VERSION = "ytnewver";
    private final String YT_NEW_API_SOURCE_LINK = "ytnapiurl";

    private final String YT_OLD_API_VERSION = "ytoldver";
    private final String YT_OLD_API_SOURCE_LINK = "ytoapiurl";

    /**
     * The first call creates the instance, which runs the constructor's reads from prefs. Every
     * later call returns that same object.
     */
    public static WebPreferences getInstance() {
        if (instance == null) {
            instance = new WebPreferences();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance. Values are cached here, so a
     * later change made to these keys through another path is not seen by the cached getters.
     */
    private WebPreferences() {
        serverConfig = prefs.getString(SERVERS_CONFIG, SERVERS_CONFIG_DEFAULT);
        aboutInfoLastUpfdate = prefs.getString(DYNAMIC_DATA_ABOUT_INFO_LAST_UPDATE, DYNAMIC_DATA_ABOUT_INFO_LAST_UPDATE_DEFAULT);
        youtubeMode = prefs.getInt(DYNAMIC_DATA_YOUTUBE_MODE, DYNAMIC_DATA_YOUTUBE_MODE_DEFAULT);
        activeServer = prefs.getInt(DYNAMIC_DATA_ACTIVE_S, DYNAMIC_DATA_ACTIVE_S_DEFAULT);
        serverConfigConst = prefs.getInt(SERVER_CONFIG_CONST, SERVER_CONFIG_CONST_DEFAULT);

        // With nothing stored, chinaCountry stays null, and getChinaCountry returns null until
        // setChinaCountry is called.
        chinaCountry = prefs.getString(CHINA_COUNTRY, null);
    }

    public void putServerConfig(String serverConfig) {
        this.serverConfig = serverConfig;
        editor.putString(SERVERS_CONFIG, this.serverConfig);
        // commit writes synchronously, so the new config is persisted by the time putServerConfig
        // returns.
        editor.commit();
    }

    public String getServerConfig() {
        return serverConfig;
    }

    public void putLastAboutUpdateTime(String value) {
        this.aboutInfoLastUpfdate = value;
        editor.putString(DYNAMIC_DATA_ABOUT_INFO_LAST_UPDATE, this.aboutInfoLastUpfdate);
        editor.commit();
    }

    public String getLastAboutUpdateTime() {
        return aboutInfoLastUpfdate;
    }

    public void putYoutubeMode(int value) {
        this.youtubeMode = value;
        editor.putInt(DYNAMIC_DATA_YOUTUBE_MODE, this.youtubeMode);
        editor.commit();
    }

    public int getYoutubeMode() {
        return youtubeMode;
    }

    public void putActiveServer(int value) {
        activeServer = value;
        editor.putInt(DYNAMIC_DATA_ACTIVE_S, activeServer);
        editor.commit();
    }

    public int getActiveServer() {
        return activeServer;
    }

    public void putServerConfigConst(int value) {
        // Zero and negative values are ignored, leaving both the cached field and the stored value
        // unchanged. For example, putServerConfigConst(0) keeps the current constant.
        if (value > 0) {
            serverConfigConst = value;
            editor.putInt(SERVER_CONFIG_CONST, serverConfigConst);
            editor.commit();
        }
    }

    public int getServerConfigConst() {
        return serverConfigConst;
    }

    /**
     * Kept only in memory, keyed by ytId. A second call for the same ytId replaces the earlier
     * time.
     */
    public void addFailedYtHelper(int ytId, long time) {
        failedYtHelpers.put(ytId, time);
    }

    public long getYtHelperFailureTime(int ytId) {
        Long l = failedYtHelpers.get(ytId);
        // Returns -1 when no failure has been recorded for ytId, which separates that case from a
        // real recorded time.
        return l != null ? l : -1;
    }

    public int getOnlineViewConverterRequestMethod() {
        // Read from prefs on each call and not cached. It defaults to 2 when nothing has been
        // stored.
        return prefs.getInt(ONLINE_VIDEO_CONVERTER_REQUEST_METHOD, 2);
    }

    /**
     * Stages the value and commits the editor, so it is persisted right away.
     */
    public void setOnlineViewConverterRequestMethod(int method) {
        editor.putInt(ONLINE_VIDEO_CONVERTER_REQUEST_METHOD, method);
        editor.commit();
    }

    public void setChinaCountry(String country) {
        this.chinaCountry = country;
        // Unlike the other setters, this uses a fresh editor and apply, which writes in the
        // background. The field is set first, so getChinaCountry returns the new value at once.
        prefs.edit().putString(CHINA_COUNTRY, country).apply();
    }

    public String getChinaCountry() {
        return chinaCountry;
    }

    public int getLastSearchApiVersion() {
        // -1 means no search API info has been stored yet. In that case getLastSearchApiUrl
        // returns null.
        return prefs.getInt(SEARCH_API_VERSION, -1);
    }

    public void setLastSearchApiInfo(int version, String url) {
        // Version and url are staged on one editor and applied together, so they are stored as a
        // pair.
        editor.putInt(SEARCH_API_VERSION, version).putString(SEARCH_API_SOURCE_LINK, url).apply();
    }

    public String getLastSearchApiUrl() {
        return prefs.getString(SEARCH_API_SOURCE_LINK, null);
    }

    public int getLastYTNewApiVersion() {
        return prefs.getInt(YT_NEW_API_VERSION, -1);
    }

    public String getLastYTNewApiURL() {
        return prefs.getString(YT_NEW_API_SOURCE_LINK, null);
    }

    public void setLastYTNewApiInfo(int version, String url) {
        editor.putInt(YT_NEW_API_VERSION, version).putString(YT_NEW_API_SOURCE_LINK, url).apply();
    }

    public int getLastYTOldApiVersion() {
        return prefs.getInt(YT_OLD_API_VERSION, -1);
    }

    public String getLastYTOldApiUrl() {
        return prefs.getString(YT_OLD_API_SOURCE_LINK, null);
    }

    public void setLastYTOldApiInfo(int version, String url) {
        editor.putInt(YT_OLD_API_VERSION, version).putString(YT_OLD_API_SOURCE_LINK, url).apply();
    }
}
