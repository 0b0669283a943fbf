/*
 * Defines how a song's tags are read and written, and adds shared save helpers on top of that.
 * Subclasses attach to a song through setSongPath, setSongUri or setSongPathIgnoreExtension, and
 * they implement the getters and saveNewTagsToMetaData. Each save helper here calls that one
 * method with a preset mix of fields and returns one of the three result codes. After writing, a
 * subclass can call updateTrackInfoInMediaStore to copy the new album, artist and name into the
 * Track, pass it on by reflection and ask the system media scanner to rescan the file.
 */
package com.mp3.music.player.invenio.tageditor;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.utils.Utils;

import java.lang.reflect.Method;

public abstract class AbstractTagEditor {
    public final String CAN_NOT_READ = "Can't read field";

    /**
     * Result codes returned by the set and save methods; callers compare against these values, so
     * changing a number changes what callers see.
     */
    public static final int ERROR_ASK_URI_TREE_PERMISSION = 1;
    public static final int ERROR_TAG_EDIT = 2;
    public static final int EDIT_SUCCESS = 3;

    protected final String TAG = getClass().getSimpleName();
    protected final String PREFIX = "prefix";
    protected final String EXTENSION = "extension";
    protected final String TEMP_FILE = "/tempfile";
    private final String EMPTY = "";
    /**
     * Shared across calls: each save helper appends a short marker before saving, and nothing in
     * this class clears it, so markers from successive saves pile up.
     */
    protected StringBuilder sb = new StringBuilder();

    public abstract String getTitle() throws Exception;

    public abstract String getArtist() throws Exception;

    public abstract String getAlbum() throws Exception;

    public abstract String getAlbumArtist() throws Exception;

    public abstract String getComposer() throws Exception;

    public abstract String getGenre() throws Exception;

    public abstract String getLyrics() throws Exception;

    public abstract Bitmap getArtwork(String path) throws Exception;

    /**
     * Single write path behind every helper below; the helpers pass empty strings for fields they
     * do not edit and null for the bitmap unless artwork is being saved.
     */
    public abstract int saveNewTagsToMetaData(Track oldTrack,
                                       String album,
                                       String artist,
                                       String albumArtist,
                                       String title,
                                       String composer,
                                       String genre,
                                       String lyrics,
                                       Bitmap bitmap)
            throws Exception;

    /**
     * Default for editors that do not support plain paths; a subclass must override this to report
     * anything other than ERROR_TAG_EDIT.
     */
    public int setSongPath(String path) {
        return ERROR_TAG_EDIT;
    }

    public int setSongUri(Uri uri) {
        return ERROR_TAG_EDIT;
    }

    public abstract int setSongPathIgnoreExtension(String songPath);

    /**
     * Unlike the final helpers, this one can be overridden; it keeps the track's album, artist and
     * name and writes only the new artwork.
     */
    public int saveBitmap(Track oldTrack, Bitmap bitmap) throws Exception {
        sb.append("sb: ");
        return saveNewTagsToMetaData(oldTrack, oldTrack.album, oldTrack.artist, EMPTY, oldTrack.getName(), EMPTY,
                EMPTY, EMPTY, bitmap);
    }

    /**
     * Rewrites album, artist and name from the track itself and passes a null bitmap, so no
     * artwork is written.
     */
    public final int saveTrackChanges(Track trackToCompare) throws Exception {
        sb.append("stch: ");
        return saveNewTagsToMetaData(trackToCompare,
                trackToCompare.album,
                trackToCompare.artist,
                EMPTY,
                trackToCompare.getName(),
                EMPTY,
                EMPTY,
                EMPTY,
                null);
    }

    public final int saveTrackName(Track trackToEdit, String newTrackName) throws Exception {
        sb.append("stn: ");
        return saveNewTagsToMetaData(trackToEdit, trackToEdit.album, trackToEdit.artist, EMPTY, newTrackName, EMPTY, "", EMPTY, null);
    }

    /**
     * Passes the track's own album, artist and name, so only the lyrics field carries a new value.
     */
    public final int saveLyrics(Track trackToEdit, String newLyrics) throws Exception {
        sb.append("sl: ");
        return saveNewTagsToMetaData(trackToEdit, trackToEdit.album, trackToEdit.artist, EMPTY, trackToEdit.getName(), EMPTY, "", newLyrics, null);
    }

    protected void updateTrackInfoInMediaStore(Track oldTrack, String album, String artist,
                                               String name) {
        if (oldTrack == null) {
            return;
        }
        // The album id is rebuilt only when the album text changed, while the artist id below is
        // always rebuilt from the new artist string.
        if (!oldTrack.album.equals(album)) {
            oldTrack.album = album;
            oldTrack.albumID = Utils.getLongIdFromString(oldTrack.album);
        }
        oldTrack.artist = artist;
        oldTrack.artistID = Utils.getLongIdFromString(oldTrack.artist);
        oldTrack.setName(name);
        // A failure anywhere in the reflective lookup or call is only logged, so the media scan
        // below still runs.
        try {
            // PlayerItemWrapper is looked up by reflection
            Class<?> c = Class.forName("com.mp3.music.player.invenio.PlayerItemWrapper");
            Object wrapper = c.newInstance();
            Method method = c.getDeclaredMethod("updateTrack", Track.class);
            method.invoke(wrapper, oldTrack);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
        // Asks the system media scanner to rescan the file so MediaStore reads the newly written
        // tags; the null arguments mean no MIME types and no callback.
        MediaScannerConnection.scanFile(RingtoneApplication.getApplicationInstance(),
                new String[]{oldTrack.getPath()}, null, null);
    }
}
