/*
 * Keeps the downloaded-tracks table and the automatic backup in step with changes made to local
 * tracks elsewhere, and starts the full player for a result. Each change method updates
 * DataBaseHelper where the table is affected, then hands the single track to queueBackup, which
 * wraps it in a one-item list for BackUpHelper. deleteTrack only updates the table and queues
 * nothing.
 */
package com.mp3.music.player.invenio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.ActivityRequestCodes;

/**
 * Reached by reflection only: opens the full player, puts a new recording into the library, and
 * keeps the downloaded-tracks table and the cloud backup in step when a track is moved, copied,
 * deleted, edited or added.
 */
public class PlayerItemWrapper {
    private static final int BACKUP_CONTENT_CHANGED = 1;

    public PlayerItemWrapper() {
    }

    /**
     * The caller tag goes in the WHO_HAVE_CALLED_THIS_ACTIVITY extra and uri goes in as the intent
     * data; the result comes back to the given activity's onActivityResult under
     * REQUEST_CODE_PLAYER.
     */
    public void callMusicPlayerActivity(NeedPermissionActivity activity, String caller, Uri uri) {
        Intent intent = new Intent(activity, MusicPlayerActivity.class);
        intent.putExtra(ActivityRequestCodes.WHO_HAVE_CALLED_THIS_ACTIVITY, caller);
        intent.setData(uri);
        activity.startActivityForResult(intent, ActivityRequestCodes.REQUEST_CODE_PLAYER);
    }

    /**
     * The track must already carry its new path, since that is what the table receives as the
     * replacement for oldPath.
     */
    public void changePath(Context context, String oldPath, LocalTrack track) {
        DataBaseHelper.getInstance(context).changeDownloadedPath(oldPath, track.getPath());
        // Recorded on the track before it is queued, so the queued track holds both its old and
        // new paths.
        track.oldPath = oldPath;
        queueBackup(track);
    }

    public void deleteTrack(Context context, LocalTrack track) {
        DataBaseHelper.getInstance(context).removeFromDownloadedTable(track);
    }

    /**
     * Records the copy's path next to the source's and queues the copy, not the source, for
     * backup.
     */
    public void addNewPathToDownloadedTable(Context context, String sourcePath, String newPath, LocalTrack copy) {
        DataBaseHelper.getInstance(context).addNewDownloadedPath(sourcePath, newPath);
        queueBackup(copy);
    }

    public void updateTrack(Track track) {
        // Only local tracks are queued; any other kind of Track is ignored.
        if (track instanceof LocalTrack)
            queueBackup((LocalTrack) track);
    }

    public void insertTrack(LocalTrack track) {
        // Needs the data loader to exist; the track is added to the media store before it is
        // queued.
        RingtoneApplication.getApplicationInstance().getDataLoaderInstance().addNewTrackToMediaStore(track);
        queueBackup(track);
    }

    public void changeTrackBackupStatusAfterDownload(LocalTrack track) {
        queueBackup(track);
    }

    /** Queues the track for the automatic backup, which runs only where the user turned it on. */
    private void queueBackup(LocalTrack track) {
        ListHolder<Track> tracks = new ListHolder<>();
        tracks.add(track);
        // Every kind of change here passes the same BACKUP_CONTENT_CHANGED code, so the backup
        // side cannot tell a move from an edit by this code.
        BackUpHelper.getInstance().initAutoBackupIfNeeded(tracks, BACKUP_CONTENT_CHANGED);
    }
}
