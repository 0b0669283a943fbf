/*
 * Per-download record sent in handler messages, built either with a DownloadManager id for polling
 * or with an error message after link resolution, and reused across polls.
 */
package com.mp3.music.player.invenio.web.downloader;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;

public final class ResultObject {
    /**
     * Keeps counting across polls because the same object is posted back each second.
     */
    public int zeroProgressAttemts = 0;
    long id;
    public int progress;
    public int status;
    RemoteTrack track;
    String errorMsg;

    ResultObject(long id, RemoteTrack track) {
        this.id = id;
        this.track = track;
    }

    ResultObject(RemoteTrack track, String errorMsg) {
        this.track = track;
        this.errorMsg = errorMsg;
    }
}
