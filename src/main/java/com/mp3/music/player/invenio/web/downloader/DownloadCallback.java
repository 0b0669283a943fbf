/*
 * One callback through which a download reports its remote track and its current progress.
 */
package com.mp3.music.player.invenio.web.downloader;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;

/**
 * Told of each download's progress (0 to 100) by the download workers, through Downloader.
 */
public interface DownloadCallback {
    void onDownloadEvent(RemoteTrack track, int progress);
}
