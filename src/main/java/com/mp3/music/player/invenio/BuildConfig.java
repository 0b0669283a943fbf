package com.mp3.music.player.invenio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final int ALBUM_ID = 0;
    public static final int ARTIST_ID = 2;
    public static final int FOLDER_ID = 1;
    public static final String APPLICATION_ID = "com.jamendoandoutly.mainpakage";


    public static final boolean DEBUG = false;
    public static final int BUILD_VARIANT = 4;

    public static final boolean BUILD_HUAWEI = false;
    public static final int BOX_ID = 2;
    public static final int DRIVE_ID = 0;
    public static final int DROPBOX_ID = 1;

    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "downloader";
    public static final int VERSION_CODE = 114;
    public static final String VERSION_NAME = "3.1.4";


    public static final String NOTIFICATION_CHANNEL_ID = "iziz";

    public static final int NOTIFICATION_ID = 97;

    public static final int PLAYER_BUILD = 0;
    public static final int RINGTONE_BUILD = 2;
    public static final int TAGGER_BUILD = 1;
    public static final int DOWNLOADER_BUILD = 4;
    public static final int CONVERTER_BUILD = 3;

    public static final String TAB_CONFIG = "530124";
    public static final int TAB_COUNT = 5;
    public static final int LOCAL_TRACK_ID = 3;
    public static final int ONE_DRIVE_ID = 3;
}
