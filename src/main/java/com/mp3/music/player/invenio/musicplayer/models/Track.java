/*
 * Abstract base for playable tracks: it adds album and artist ids, duration and display metadata
 * to Entity, and leaves the playback URI and image URI to subclasses. lastModified and quality
 * start at -3L to mean "not known yet", which LocalTrack checks before loading them lazily.
 * Subclass clone methods build a new instance and then call cloneIntoObject to copy the shared
 * metadata.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.graphics.Bitmap;
import android.net.Uri;

import java.lang.ref.WeakReference;

public abstract class Track extends Entity {

    public static final int INVALID_SONG_ID = -1;
    private static final long serialVersionUID = 3601848;
    public static String TAG = "track";
    public long albumID;

    public long artistID;
    public long duration;
    public String displayName;
    public String artist;
    public String album;
    public String ___format;
    public long lastModified;
    public long quality;
    public int YT_HELPER;


    /**
     * Marked transient and weakly held, so the bitmap is neither serialised nor kept alive by the
     * track.
     */
    public transient WeakReference<Bitmap> bmp;//not parcelled

    public int positionOnDelete = -1;


    @Override
    public long getIdToFetchAlbumArt() {
        // Album art is looked up by album id.
        return albumID;
    }

    public Track(long id, String title, String path) {
        super(id, title, path);
        this.___format = ".mp3";
        lastModified = -3L;
        quality = -3L;
        YT_HELPER = -1;
    }

    public Track(String id, String title, String path) {
        super(id, title, path);
        this.___format = ".mp3";
        lastModified = -3L;
        quality = -3L;
        YT_HELPER = -1;
    }

    /**
     * Does nothing by default; RemoteTrack overrides it.
     */
    public void clearDirectUri() {

    }

    public abstract String getDirectUri();

    public abstract Uri getImageUri(boolean bigImage);

    @Override
    public Track clone() {
        // Returns this same instance rather than a copy; subclasses override it to make real
        // copies.
        return this;
    }

    /**
     * Copies size as well, but not ___format, YT_HELPER, bmp or positionOnDelete, which keep the
     * target's own values.
     */
    public void cloneIntoObject(Track trackToCopyTo) {
        super.cloneIntoObject(trackToCopyTo);
        trackToCopyTo.albumID = this.albumID;
        trackToCopyTo.artistID = this.artistID;
        trackToCopyTo.duration = this.duration;
        trackToCopyTo.displayName = this.displayName;
        trackToCopyTo.artist = this.artist;
        trackToCopyTo.album = this.album;
        trackToCopyTo.size = this.size;
        trackToCopyTo.lastModified = this.lastModified;
        trackToCopyTo.quality = this.quality;
    }

    @Override
    public String toString() {
        // Includes getDirectUri, so for a RemoteTrack, printing the track checks the cached media
        // file.
        return super.toString()
                + "\n " + getDirectUri()
                + "\n" + "albumId"
                + delim + albumID + "   artistId"+delim+artistID + "   artist"
                + delim + artist + "   album"
                + delim + album + "   id"+delim+getLongId();
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getArtistID() {
        return artistID;
    }

    public void setArtistID(long artistID) {
        this.artistID = artistID;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumID(long albumID) {
        this.albumID = albumID;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public void setQuality(long quality) {
        this.quality = quality;
    }
}
