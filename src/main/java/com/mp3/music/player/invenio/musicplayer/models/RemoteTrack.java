/*
 * Represents a track served from a remote server of a given kind, with its name normalised through
 * EntityUtils both at construction and in setName. getDirectUri resolves the playback source in
 * priority order: the recorded downloaded URI, then a cached file under the app's external files
 * directory, then the direct link. The image URI is returned only for an HTTP image URL, and for
 * server kind 3 a big image swaps the small size suffix for the big one.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.net.Uri;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.musicServers.jam.JMS;

import java.io.File;

public class RemoteTrack extends Track {



    public static final int ID = 5;

    public static String TAG = "remote_track";

    public String message;
    public int downloadStatus = 5;

    /**
     * Fixed at construction; kind 4 controls clearDirectUri and kind 3 controls the image-size
     * swap.
     */
    private int SERVER_KIND;

    public boolean remoteLink;

    public String directLink;

    public String imageUrl;

    private String localDownloadedUri;

    public RemoteTrack(int serverKind
    ) {
        // Placeholder track with id -3L and no name, to be filled in later.
        super(-3L, Entity.NO_NAME, null);
        this.KIND = ID;
        this.SERVER_KIND = serverKind;
    }

    public RemoteTrack(int serverKind, String trackId, String name, String directUri) {
        super(trackId, name, directUri);
        this.name = EntityUtils.getInstance().editNameBeforeDownload(name);
        this.SERVER_KIND = serverKind;
        this.KIND = ID;
    }

    @Override
    public void clearDirectUri() {
        // Only server kind 4 drops its direct link; other kinds keep it.
        if (this.SERVER_KIND == 4) {
            this.directLink = null;
        }
    }

    @Override
    public String getDirectUri() {
        if (this.localDownloadedUri != null) return localDownloadedUri;

        // cached media recheck
        String fullSavePath = RingtoneApplication.getApplicationInstance().
                getExternalFilesDir(null).getAbsolutePath() + "/cachedmedia/" +
                getStringId();
        File cached = new File(fullSavePath);
        // The cached file counts only when it is readable and larger than 8000 bytes, so smaller
        // files fall through to the direct link.
        if (cached.exists() && cached.canRead() && cached.length()>8000) {
                return cached.getAbsolutePath();
        }

        if (this.directLink != null) return this.directLink;

        return null;
    }


    @Override
    public Uri getImageUri(boolean bigImage) {
        return this.imageUrl != null && this.imageUrl.startsWith(SecureConstants.getInstance().HTTP)
                ? Uri.parse(
                bigImage && SERVER_KIND == 3
                        ? this.imageUrl
                        .replaceAll(
                                String.valueOf(JMS.ServerConstants.URL_IMAGE_SIZE_SMALL_VALUE) + ".jpg",

                                String.valueOf(JMS.ServerConstants.URL_IMAGE_SIZE_BIG_VALUE) + ".jpg")
                        : this.imageUrl)
                : null;
    }

    @Override
    public String getImageName() {
        // The instance hash code is appended to the base image name.
        return super.getImageName() + hashCode();
    }

    @Override
    public String getIdForCache() {
        // The image URL is the cache key; all tracks without one share the TAG key.
        return this.imageUrl == null ? TAG : this.imageUrl;
    }

    @Override
    public RemoteTrack clone() {
        // Going through the four-argument constructor re-applies the name editing to the already
        // edited name.
        RemoteTrack res = new RemoteTrack(SERVER_KIND, this.stringId, this.name, this.path);

        res.remoteLink = remoteLink;
        res.directLink = directLink;
        res.imageUrl = imageUrl;
        res.localDownloadedUri = localDownloadedUri;
        res.downloadStatus = downloadStatus;
        cloneIntoObject(res);
        return res;
    }


    @Override
    public void setName(String name) {
        this.name = EntityUtils.getInstance().editNameBeforeDownload(name);
    }

    public int getServerKind() {
        return SERVER_KIND;
    }

    public String getLocalDownloadedUri() {
        return localDownloadedUri;
    }

    public void setLocalDownloadedUri(String localDownloadedUri) {
        this.localDownloadedUri = localDownloadedUri;
    }
}
