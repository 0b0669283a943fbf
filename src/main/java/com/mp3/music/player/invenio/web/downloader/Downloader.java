/*
 * Lazily created singleton that forwards callback registration, download start and busy checks to
 * one DownloadWorkerOld built in its constructor. It also offers a static helper that turns a
 * track name into a safe file name.
 */
package com.mp3.music.player.invenio.web.downloader;

import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;

public class Downloader {
    private static Downloader instance;
    private DownloadWorker worker;

    private Downloader() {
        worker = new DownloadWorkerOld();
    }

    /**
     * The single instance is created on the first call and reused after that.
     */
    public static Downloader getInstance() {
        if (null == instance) {
            instance = new Downloader();
        }
        return instance;
    }

    public void removeDownloadCallback(DownloadCallback callback) {
        worker.removeDownloadCallback(callback);
    }

    public void addDownloadCallback(DownloadCallback callback) {
        worker.addDownloadCallback(callback);
    }

    public void startDownload(RemoteTrack track) {
        worker.startDownload(track);
    }

    public boolean isDownloadingNow() {
        return worker.isDownloadingNow();
    }

    /**
     * Null becomes Entity.NO_NAME. Longer names are cut to their first 100 chars. Each control
     * char below 32 and each listed punctuation mark becomes '_', and replace changes every
     * occurrence at once. For example, "a/b:c.mp3" becomes "a_b_c_mp3".
     */
    public static String generateProperName(String name) {
        if (null == name) {
            return Entity.NO_NAME;
        }
        if(name.length() > 100){
            name = name.substring(0, 100);
        }
        for (int i = 0; i < name.length(); i++) {
            char charAt = name.charAt(i);
            if (charAt < 32 || charAt == '*' || charAt == '/' || charAt == '\\' || charAt == ':' || charAt == '<' || charAt == '>' || charAt == '?' || charAt == '|'||charAt=='+'
            ||charAt==','||charAt=='.'||charAt==';'||charAt=='='||charAt=='['||charAt==']'){
                name = name.replace(charAt, '_');
            }
        }
        return name;
    }
}
