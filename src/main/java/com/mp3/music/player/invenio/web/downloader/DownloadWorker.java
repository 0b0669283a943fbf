/*
 * Abstract base for download workers. It declares callback registration, starting a download and a
 * busy check for subclasses to implement. It holds shared notification state: three channel slots
 * indexed by the channel constants, their matching ids, and a notification manager that subclasses
 * fill in lazily. It also gives a cleanup helper that subclasses call when a download fails.
 */
package com.mp3.music.player.invenio.web.downloader;

import android.app.NotificationManager;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.File;

abstract class DownloadWorker {


    protected final int DOWNLOAD_PROGRESS_CHANNEL = 0;
    protected final int DOWNLOAD_COMPLET_CHANNEL = 1;
    protected final int DOWNLOAD_FAILED_CHANNEL = 2;
    /**
     * Indexed by the three channel constants above and paired by index with
     * notificationChannelsIds, so all three arrays must stay the same length.
     */
    protected Object[] notificationChannels = new Object[3];
    protected String[] notificationChannelsIds = {"dnp", "dnc", "dnf"};
    protected String LOG_TAG;


    ApplicationPrefrences appPrefsInstance = ApplicationPrefrences.getInstance();
    protected NotificationManager notificationManager;

    abstract void addDownloadCallback(DownloadCallback callback);

    abstract void removeDownloadCallback(DownloadCallback callback);

    abstract long startDownload(RemoteTrack track);

    abstract boolean isDownloadingNow();

    /**
     * A null track does nothing. The file is deleted only when the stored local URI starts with
     * the path delimiter, so it is treated as a file path. Deletion errors are printed and
     * swallowed, so the track's fields below are reset even if the delete throws. Callers in this
     * package pass keepDirectUri false.
     */
    protected void deleteFailedDownloadFileOnDisk(RemoteTrack track, boolean keepDirectUri) {
        if (track != null) {
            if (null != track.getLocalDownloadedUri() && track.getLocalDownloadedUri().startsWith(SecureConstants.getInstance().PATH_DELIMITER)) {
                try {
                    File outputFile = new File(track.getLocalDownloadedUri());
                    if (outputFile.exists()) {
                        outputFile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            track.setLocalDownloadedUri(null);
            // tracks of server kind 4 drop their resolved direct link
            if (!keepDirectUri && track.getServerKind() == 4) {
                track.clearDirectUri();
            }
            // Every failed track ends with status 5, whatever its server kind.
            track.downloadStatus = 5;

        }
    }


}
