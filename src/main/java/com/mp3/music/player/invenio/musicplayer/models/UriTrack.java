/*
 * A track whose playback URI and image URI are supplied directly and returned unchanged, tagged
 * with kind 100.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.net.Uri;

public class UriTrack extends Track {

    public static final int ID = 100;
    public static String TAG = "uri_track";
    public String directUri;
    public Uri imageUri;

    public UriTrack(long id, String title, String path, String _directUri, String packageName) {
        super(id, title, path);
        this.KIND = ID;
        this.directUri = _directUri;
    }

    @Override
    public Uri getImageUri(boolean bigImage) {
        return imageUri;
    }

    @Override
    public String getDirectUri() {
        return this.directUri;
    }

    @Override
    public UriTrack clone() {
        // Passes null for the package name, then copies the shared metadata and the image URI.
        UriTrack res = new UriTrack(getLongId(), name, path, directUri, null);
        cloneIntoObject(res);
        res.imageUri = imageUri;
        return res;
    }

}
