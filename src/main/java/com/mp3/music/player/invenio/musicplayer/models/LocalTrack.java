/*
 * Represents an audio file on the device as a track, built either from an id, title and path or
 * from a delimited record string. For records, a name that looks garbled is replaced from the
 * file's embedded metadata or from its file name; otherwise the record's own artist and album are
 * used. Size and last-modified time load lazily on first request, from the media store on newer
 * API levels or from the file otherwise, and the same load derives quality. Playback and image
 * URIs also depend on the API level.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.content.ContentUris;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Pair;

import com.mp3.music.player.invenio.utils.MediaStoreUtils;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.File;

public class LocalTrack extends Track {


    public static final int ID = 3;

    public static String TAG = "local_track";
    public int audioTypeIntValue = 0;
    public String extension = null;
    public int backupStatus = -1;


    public String audioType;

    public int backupChangesStatus = -1;
    public String oldPath = null;


    public LocalTrack(long id, String title, String _path) {
        super(id, title, _path);
        this.KIND = ID;
    }

    /**
     * The record is split on "__,__" into path, name, artist, album and duration at indexes 0 to
     * 4; the id starts as -3L because the record carries none.
     */
    public LocalTrack(String fileData) throws Exception {
        super(-3L, null, null);
        String[] data = fileData.split("__,__");
        this.path = data[0];
        this.name = data[1];

        boolean useExisingFileInfo = false;

        // checkIsValidName runs first and may rewrite name as a side effect. The byte test passes
        // only when the encoded name is longer than 1.5 times its character count; for example, 10
        // characters taking 16 bytes passes (16 > 15), while plain ASCII never does.
        if (!useExisingFileInfo && checkIsValidName() && name.getBytes().length > name.length() + name.length() / 2) {

            if (Utils.isBadCyrillic(name)) {
                MediaMetadataRetriever mDataRetriver = new MediaMetadataRetriever();
                mDataRetriver.setDataSource(path);
                name = mDataRetriver
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                artist = mDataRetriver
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                album = mDataRetriver
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                // If the metadata has no title or it is still bad, the file name without its
                // extension is used; a name with no "." makes substring(0, -1) throw, which gives
                // NO_NAME.
                if (name == null || Utils.isBadCyrillic(name)) {
                    try {

                        String filenameArray[] = path.split(SecureConstants.getInstance().PATH_DELIMITER);
                        String extractedName = filenameArray[filenameArray.length - 1];
                        extractedName = extractedName.substring(0, extractedName.lastIndexOf("."));
                        name = extractedName;

                    } catch (Exception e) {
                        name = NO_NAME;
                    }

                }
                if (artist == null) {
                    artist = NO_NAME;
                }
                if (album == null) {
                    album = NO_NAME;
                }
            } else useExisingFileInfo = true;
        } else useExisingFileInfo = true;
        // Artist and album come from record fields 2 and 3, and empty strings become NO_NAME.
        if (useExisingFileInfo) {

            artist = data[2].isEmpty() ? NO_NAME : data[2];

            album = data[3].isEmpty() ? NO_NAME : data[3];

        }


        // Ids are derived from the name strings, so tracks with the same artist or album text get
        // the same id.
        artistID = Utils.getLongIdFromString(artist);
        albumID = Utils.getLongIdFromString(album);
        // A missing or non-numeric duration field becomes a generic "Invalid duration" exception.
        try {
            duration = Long.parseLong(data[4]);
        } catch (Exception e) {
            throw new Exception("Invalid duration");
        }
        this.displayName = name;
        this.KIND = ID;
    }

    @Override
    public String getDirectUri() {
        if (Utils.isHigherThenQApi()) {
            return String.valueOf(Utils.getUri(getLongId()));
        }
        return Utils.getUri(this).toString();
    }

    @Override
    public Uri getImageUri(boolean bigImage) {
        if (Utils.isHigherThenQApi()) {
            return Utils.getUri(getLongId());
        }
        // A content URI for album art is built only for a positive album id; otherwise there is no
        // image.
        return getIdToFetchAlbumArt() > 0
                ? ContentUris.withAppendedId(
                Uri.parse("content://media/external/audio/albumart"),
                getIdToFetchAlbumArt()) : null;
    }

    @Override
    public long getSize() {
        // -3L marks "not loaded yet". If the file is missing on older API levels, size stays -3L
        // and the load is retried on every call.
        if (size == -3L)
            initSizeAndLastModified();
        return size;
    }

    @Override
    public LocalTrack clone() {
        // Rebuilding through the three-argument constructor sets KIND, and cloneIntoObject then
        // copies the metadata.
        LocalTrack res = new LocalTrack(getLongId(), name, path);
        cloneIntoObject(res);
        res.extension = extension;
        return res;
    }

    public long getLastModified() {
        if (lastModified == -3L)
            initSizeAndLastModified();
        return lastModified;
    }

    @Override
    public boolean checkIsValidName() {
        if (path == null) return false;
        try {
            Utils.logForDebug("AAAAAAAAAa", " name  " + name + "   " + path);
            // The name counts as invalid when it is empty, NO_NAME, or equal to the path minus its
            // extension. It is then replaced by the last path segment without its extension and
            // the method returns false; if that fails, the whole path is used.
            if (name.isEmpty() || name.equals(NO_NAME)
                    || (name.contains(".")
                    && name.equals(path.substring(0, path.lastIndexOf("."))))) {
                // fall back to the file name without its extension
                try {
                    String[] pathParts = path.split(File.separator);
                    String fileName = pathParts[pathParts.length - 1];
                    name = fileName.substring(0, fileName.lastIndexOf("."));
                } catch (Exception e) {
                    name = path;
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            name = path;
        }
        return true;
    }

    private void initSizeAndLastModified() {
        if (Utils.isHigherThenQApi()) {
            Pair<Long, Long> sizeDateModifPair = MediaStoreUtils.getTrackSizeAndModifdiedDate(getLongId());
            size = sizeDateModifPair.first;
            lastModified = sizeDateModifPair.second;
        } else {
            File file = new File(path);
            if (file.exists()) {
                size = file.length();
                lastModified = file.lastModified();
            }
        }

        // Both divisions are on longs and truncate; for example, size 40,960,000 and duration 200
        // give 204,800 / 1024 = 200. With a duration of zero or less, quality is left as it was.
        if (duration > 0) {
            quality = (size / duration) / 1024L;
        }
    }

}
