/*
 * Deletes, renames and describes library entities (albums, artists, folders, tracks and playlists)
 * by switching on each entity's KIND. It also answers kind checks and builds unique ids and
 * download file names. Deletion either goes through the content resolver with a DocumentFile
 * fallback on newer APIs, or deletes files directly and then mirrors the result into
 * LocalMediaStore. Both deletion paths call deleteTracFromAlbumArtistFolderList so the
 * DataLoader's cached artist, album and folder counts stay in step. Renames save tag changes track
 * by track through the tag editor and undo earlier saves if a later one fails.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.app.RecoverableSecurityException;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.documentfile.provider.DocumentFile;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.imageloader.BitmapCache;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.tageditor.factory.TagEditorFactory;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.LocalMediaStore;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EntityUtils extends AbstractEntityUtils {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static EntityUtils instance;

    public static EntityUtils getInstance() {
        if (instance == null) {
            instance = new EntityUtils();
        }
        return instance;
    }

    @Override
    public boolean isFolder(Entity entity) {
        // Folder.ID is 1, so folders are recognised by KIND 1.
        return entity.KIND == Folder.ID;
    }

    @Override
    public boolean isPlaylist(Entity entity) {
        return entity.KIND == 4;
    }

    @Override
    public boolean isUriTrack(Entity entity) {
        // Kind 100 is the same test isAdvertisingItem uses, so an entity of kind 100 satisfies
        // both checks.
        return entity.KIND == 100;
    }

    @Override
    public boolean isRemoteTrack(Track track) {
        // Kind 5 marks a remote track; the int overload below applies the same test to a bare
        // kind.
        return track.KIND == 5;
    }

    @Override
    public boolean isAdvertisingItem(Entity entity) {
        return entity.KIND == 100;
    }

    @Override
    public boolean isRemoteTrack(int kind) {
        return kind == 5;
    }

    /**
     * The method deletes the content the entity represents, chosen by its kind.
     *
     * @param entity   will delete content which it represents. If type of track, will delete only track.
     */
    public ListHolder<Track> delete(Entity entity, HasMenuItemActivity activity) {
        // Holds the tracks handled on either branch; null when nothing could be deleted.
        ListHolder<Track> deletedTracks = null;

        // On newer APIs files are removed through the content resolver instead of File.delete;
        // playlists (KIND 4) are removed from the database only.
        if (Utils.isHigherThenQApi()){
            // Collects the tracks for resolver deletion; a playlist adds none, so the loop below
            // does not run for it.
            List<Track> tracks = new ArrayList<>();
            // Non-null on this branch, so other kinds return an empty holder; the playlist case
            // replaces it with deletePlaylist's result, which may be null.
            deletedTracks = new ListHolder<>();
            switch (entity.KIND) {
                case 0: // album
                case 2: // artist
                case Folder.ID:
                    tracks.addAll(RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(entity));
                    break;
                case 3: // track
                    tracks.add((Track) entity);
                    break;
                case 4: // playlist
                    deletedTracks = deletePlaylist(entity);
                    break;
            }
            // An exception thrown outside the per-track catch ends the whole loop, and the tracks
            // already added are still returned.
            try {
                for (Track track : tracks){
                    try {
                        RingtoneApplication.getApplicationInstance().getContentResolver()
                                .delete(Utils.getUri(track),null,null);
                    } catch (Exception exception){
                        exception.printStackTrace();
                        // A RecoverableSecurityException is handled by deleting the same media
                        // item through its document URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if (exception instanceof RecoverableSecurityException) {
                                try {
                                    DocumentFile documentFile = DocumentFile.fromSingleUri(activity, MediaStore.getDocumentUri(activity, Utils.getUri(track)));
                                    documentFile.delete();
                                } catch (Exception exception1){
                                    exception1.printStackTrace();
                                    //FORCE OPEN FOLDER
                                    StorageHelper.getInstance().openDocumentTree(activity);
                                    // If the document delete also fails, the loop stops after
                                    // opening the folder picker, and neither this track nor any
                                    // later one is recorded as deleted.
                                    break;
                                }
                            }
                        }
                    }

                    DataBaseHelper.getInstance(activity).removeFromDownloadedTable(track);
                    // Captures the track's position in the music service before the track is
                    // dropped from the library lists.
                    track.positionOnDelete = RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getCurrentTrackPosition(track);
                    deleteTracFromAlbumArtistFolderList(RingtoneApplication.getApplicationInstance().getDataLoaderInstance(), track);
                    deletedTracks.add(track);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        } else {
            switch (entity.KIND) {
                case 0: // album
                    deletedTracks = deleteAlbum(entity);
                    break;
                case Folder.ID:
                    deletedTracks = deleteFolder(entity);
                    break;
                case 2: // artist
                    deletedTracks = deleteArtist(entity);
                    break;
                case 4: // playlist
                    deletedTracks = deletePlaylist(entity);
                    break;
                case 3: // track
                    // The track case requires a LocalTrack instance, otherwise the cast throws.
                    Track deletedTrack = deleteTrack((LocalTrack) entity);
                    if (deletedTrack != null) {
                        deletedTracks = new ListHolder<>(1);
                        deletedTracks.add(deletedTrack);
                    }
                    break;
            }
            // deletedTracks can be null here when a playlist or track deletion failed, and it is
            // passed through unchanged.
            if (LoadLibrary.getInstance().isLibAvailable("scanner")) {
                LocalMediaStore.getInstance().deleteTracks(deletedTracks);
            }
        }

        // Runs after either branch, so the entity's cached bitmap is dropped whatever the deletion
        // outcome.
        BitmapCache.getInstance().removeFromBitmapCache(entity);

        return deletedTracks;
    }

    /**
     * On success it returns an empty holder, which means success with no tracks; on failure it
     * returns null.
     */
    private ListHolder<Track> deletePlaylist(Entity entity) {
        boolean isSuccess = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).deletePlaylist(entity);
        if (isSuccess) {
            return new ListHolder<>();
        }
        return null;
    }

    @Override
    public long getLocalTrackUniqueId(long trackId, String path){
        // Joins the decimal digits of the path hash and of the id's last eight digits, then parses
        // the result. For example, a hash of 12345 and trackId 7 give "123457", which becomes
        // 123457.
        return Long.parseLong(""+ Math.abs(path.hashCode()) + (trackId % 100000000));
    }


    private ListHolder<Track> deleteFolder(Entity f) {
        DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        ListHolder<Folder> folders = dataLoader.getFolderList();
        return deleteTracksWithingContainerEntity(f, dataLoader, folders);
    }

    private ListHolder<Track> deleteArtist(Entity artist) {
        DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        ListHolder<Artist> artistHolder = dataLoader.getArtistList();
        return deleteTracksWithingContainerEntity(artist, dataLoader, artistHolder);
    }

    private ListHolder<Track> deleteAlbum(Entity album) {
        DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        ListHolder<Album> albums = dataLoader.getAlbumList();
        return deleteTracksWithingContainerEntity(album, dataLoader, albums);
    }

    /**
     * Deletes every song the DataLoader lists for the entity and keeps only the tracks deleteTrack
     * returned non-null.
     */
    private ListHolder<Track> deleteTracksWithingContainerEntity(
            Entity entity,
            DataLoader dataLoader,
            ListHolder<? extends Entity> containerList
    ) {
        ListHolder<Track> songs = dataLoader.getCurrentSongListLocal(entity);
        ListHolder<Track> deletedTracks = new ListHolder<>(songs.size());
        Track deletedTrack;
        for (Track track : songs) {
            deletedTrack = deleteTrack(track);
            if (deletedTrack != null) {
                deletedTracks.add(deletedTrack);
            }
        }
        return deletedTracks;
    }

    /**
     * Returns null only when the track has no URI, or when its path is not writable and no
     * DocumentFile is found. In every other case the track is returned, even if the file stayed on
     * disk.
     */
    private Track deleteTrack(Track track) {
        RingtoneApplication application = RingtoneApplication.getApplicationInstance();
        Uri trackFile = Utils.getUri(track);
        if (trackFile == null) {
            return null;
        } else {
            boolean isTag = false;
            File f = new File(track.path);
            // A file that is already missing counts as deleted, so its database and MediaStore
            // records are still removed.
            boolean exist = f.exists();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (exist) {
                    if (Utils.pathIsWritable(track.path)) {
                        isTag = f.delete();
                    } else {
                        // Non-writable paths, such as removable storage, are deleted through the
                        // document tree the user granted.
                        DocumentFile documentFile = Utils.getDocumentFileFromTree(f.getAbsolutePath());
                        if (documentFile == null) {
                            return null;
                        } else {
                            isTag = documentFile.delete();
                            if (!isTag) {
                                // After a failed document delete, exist is re-read; if the file is
                                // gone anyway, the cleanup below runs.
                                exist = documentFile.exists();
                            }
                        }
                    }
                }
            } else {
                if (exist) {
                    isTag = f.delete();
                }
            }
            if (isTag || !exist) {
                DataBaseHelper.getInstance(application)
                        .removeFromDownloadedTable(track);
                try {
                    RingtoneApplication.getApplicationInstance().getContentResolver()
                            .delete(trackFile, null, null);
                } catch (Exception exception){
                    exception.printStackTrace();
                }
                finally {
                    // In finally, so the position is recorded even when the resolver delete
                    // throws.
                    track.positionOnDelete = application.getMusicServiceHelper().getCurrentTrackPosition(track);
                }
            }

            // The cached artist, album and folder counts are adjusted whether or not the file was
            // removed.
            deleteTracFromAlbumArtistFolderList(RingtoneApplication.getApplicationInstance().getDataLoaderInstance(), track);
            return track;

        }
    }

    /**
     * The method updates item counts and sizes of the deleted track's artist, album and folder.
     */
    private static void deleteTracFromAlbumArtistFolderList(DataLoader dataLoader, Track track) {

        //UPDATE ARTIST BASE
        ListHolder<Artist> artists = dataLoader.getArtistList();
        for (Artist artist : artists) {
            if (artist.getLongId() == track.artistID) {
                // A count below 2 resets the artist to 0 items and sets size to -3. Otherwise both
                // values shrink: with 5 items, a size of 10,000,000 and a track of 3,000,000, the
                // result is 4 items and 7,000,000.
                if (artist.itemCount < 2) {
                    artist.itemCount = 0;
                    artist.size = -3L;
                } else {
                    artist.itemCount--;
                    artist.size -= track.getSize();
                    if (artist.size < 0){
                        artist.size = -3L;
                    }
                }
                // Only the first artist with a matching id is adjusted.
                break;
            }
        }
        ListHolder<Album> albums = dataLoader.getAlbumList();
        for (Album album : albums) {
            if (album.getLongId() == track.albumID) {
                if (album.itemCount < 2) {
                    album.itemCount = 0;
                    album.size = -3L;
                } else {
                    album.itemCount--;
                    album.size -= track.getSize();
                    if (album.size < 0){
                        album.size = -3L;
                    }
                }
                break;
            }
        }
        ListHolder<Folder> folders = dataLoader.getFolderList();
        // Folders are matched by the track's parent directory path rather than by id.
        String trackPath = DataLoader.getFolderPathFromFullPath(track.path);
        for (Folder folder : folders) {
            if (folder.path.equals(trackPath)) {
                if (folder.itemCount < 2) {
                    folder.itemCount = 0;
                    folder.size = -3L;
                } else {
                    folder.itemCount--;
                    folder.size -= track.getSize();
                    if (folder.size < 0){
                        folder.size = -3L;
                    }
                }
                break;
            }
        }
    }

    /**
     * Returns {renamed entity or null, existing entity that already carries newName or null}.
     * Folders and other kinds return null.
     */
    public Entity[] rename(Entity entity, String newName) {
        // The cached bitmap is removed before the rename is attempted, so it is gone even when the
        // rename fails.
        BitmapCache.getInstance().removeFromBitmapCache(entity);
        switch (entity.KIND) {
            case 3: // track
                return renameTrack(entity, newName);
            case 2: // artist
                return renameArtist(entity, newName);
            case 0: // album
                return renameAlbum(entity, newName);
            case 4: // playlist
                return renamePlaylist(entity, newName);
        }
        return null;
    }

    private Entity[] renamePlaylist(Entity playlist, String newName) {
        playlist.setName(newName);
        // The result depends only on the database rename; the MediaStore playlist update is made
        // without checking its row count.
        boolean success = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).renamePlaylist(playlist);
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", newName);
        RingtoneApplication.getApplicationInstance().getContentResolver().update(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, contentValues, MediaStore.Audio.Media._ID + "=" + playlist.getLongId(), null);
        return success ? new Entity[]{playlist, null} : null;
    }

    private Entity[] renameTrack(Entity track, String newName) {
        AbstractTagEditor tagEditor = TagEditorFactory.getTagEditorInstance();
        // save results: 1 needs storage access, 2 failed, 3 saved
        int result;
        try {
            // Any exception from the tag editor is treated as result 2, a failure.
            result = tagEditor.saveTrackName((Track) track, newName);
        } catch (Exception ex) {
            Utils.printStackTraceOnlyForDebug(ex);
            result = 2;
        }
        if (result == 3) {
            if (LoadLibrary.getInstance().isLibAvailable("scanner"))
                LocalMediaStore.getInstance().renameTrack(track.path, newName);
            track.setName(newName);

            ListHolder<Track> tracks = new ListHolder<>();
            tracks.add((Track) track);
            // Only successfully saved tracks are passed to the auto-backup check.
            BackUpHelper.getInstance().initAutoBackupIfNeeded(tracks, 1);
            return new Entity[]{track, null};
        } else if (result == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            StorageHelper.getInstance().openDocumentTree(RingtoneApplication.getApplicationInstance().getCurrentActivity());
        }

        return null;
    }

    private Entity[] renameArtist(Entity artist, String newName) {
        DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        ListHolder<Track> artistSongs = dataLoader.getCurrentSongListLocal(artist);
        boolean isError = false;
        Entity existingArtist = null;

        try {
            // The name match is exact and case-sensitive; a match reuses that artist's id, so the
            // renamed tracks join the existing artist.
            ListHolder<Artist> artists = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getArtistList();
            for (Artist art : artists) {
                if (art.getName().equals(newName)) {
                    existingArtist = art;
                    break;
                }
            }
            AbstractTagEditor tagEditor = TagEditorFactory.getTagEditorInstance();
            String artistPrevName = artist.getName();
            long artistPrevId = artist.getLongId();

            // Without a match, the new id is derived from the new name string.
            long artistNewID = existingArtist != null ? existingArtist.getLongId() : Utils.getLongIdFromString(newName);
            int artistChangeSuccess = -1;
            int artistChanged = 0;
            for (Track track : artistSongs) {
                // Saves each track under the new artist. An empty song list leaves the result at
                // -1, which goes to the rollback branch.
                track.artist = newName;
                track.artistID = artistNewID;
                artistChangeSuccess = tagEditor.saveTrackChanges(track);
                if (artistChangeSuccess != 3) {
                    isError = true;
                    break;
                } else {
                    artistChanged++;
                }
            }

            // The loop stops at the first save that does not return 3, so a final value of 3 means
            // every track was saved.
            if (artistChangeSuccess == 3) {
                if (LoadLibrary.getInstance().isLibAvailable("scanner"))
                    LocalMediaStore.getInstance().renameArtist(artistPrevId, artistNewID, newName);
                artist.setName(newName);
                artist.setId(artistNewID, null);
                BackUpHelper.getInstance().initAutoBackupIfNeeded(artistSongs, 1);
            } else {
                // roll back the tracks saved before the failure
                for (Track track : artistSongs){
                    if (artistChanged == 0){
                        break;
                    }
                    track.artist = artistPrevName;
                    track.artistID = artistPrevId;
                    tagEditor.saveTrackChanges(track);
                    artistChanged--;
                }
            }
        } catch (Exception e) {
            isError = true;
            e.printStackTrace();
        }finally {
            // The return sits in finally, so exceptions never escape. The entity slot is null
            // whenever isError was set.
            return new Entity[]{isError ? null : artist, existingArtist};
        }
    }

    private Entity[] renameAlbum(Entity album, String newName) {
        DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        ListHolder<Track> albumSongs = dataLoader.getCurrentSongListLocal(album);
        Entity existingAlbum = null;
        boolean isError = false;

        try {
            //Check if album exists on album list and get the album id.
            ListHolder<Album> albums = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getAlbumList();
            for (Album alb : albums) {
                if (alb.getName().equals(newName)) {
                    existingAlbum = alb;
                    break;
                }
            }
            AbstractTagEditor tagEditor = TagEditorFactory.getTagEditorInstance();
            String albumPrevName = album.getName();
            // The same rule applies as for artists: an existing album name supplies its id, and
            // otherwise the id comes from newName.
            long albumNewID = existingAlbum != null ? existingAlbum.getLongId() : Utils.getLongIdFromString(newName);
            long albumPrevId = album.getLongId();
            int albumChangeSuccess = -1;
            int albumChanged = 0;
            for (Track track : albumSongs) {
                track.album = newName;
                track.albumID = albumNewID;
                albumChangeSuccess = tagEditor.saveTrackChanges(track);
                if (albumChangeSuccess != 3) {
                    break;
                } else {
                    albumChanged++;
                }
            }

            if (albumChangeSuccess == 3) {
                if (LoadLibrary.getInstance().isLibAvailable("scanner"))
                    LocalMediaStore.getInstance().renameAlbum(albumPrevId, albumNewID, newName);

                // The cover is fetched under the old cache id and re-added after setId, so it
                // stays cached under the album's new id.
                Bitmap bitmap = BitmapCache.getInstance().getBitmapFromCache(album.getIdForCache());
                if (bitmap !=null){
                    BitmapCache.getInstance().removeFromBitmapCache(album);
                }
                album.setName(newName);
                album.setId(albumNewID, null);
                if (bitmap !=null){
                    BitmapCache.getInstance().addBitmapToCache(album, bitmap, false);
                }
                BackUpHelper.getInstance().initAutoBackupIfNeeded(albumSongs, 1);
            } else {
                // restore the previous album on every track
                for (Track track : albumSongs){
                    // isError becomes true at the track where the countdown reaches 0. For
                    // example, if 2 of 4 tracks were saved, it is set on the third track; if none
                    // were saved, it is set on the first.
                    if (albumChanged == 0){
                        isError = true;
                    }
                    track.album = albumPrevName;
                    track.albumID = albumPrevId;
                    tagEditor.saveTrackChanges(track);
                    albumChanged--;
                }
            }
        } catch (Exception e) {
            isError = true;
            e.printStackTrace();
        }finally {
            // Same result shape as renameArtist: {album or null on error, album already named
            // newName or null}.
            return new Entity[]{isError ? null : album, existingAlbum};
        }
    }

    public String getReadableClassName(HasMenuItemActivity activity, Entity entity){
        switch (entity.KIND){
            case 3: // track
                return activity.getCustomString(R.string.lherakccrapetd_lo);
            case 0: // album
                return activity.getCustomString(R.string.lhelbmcurapead_lo);
            case Folder.ID:
                return activity.getCustomString(R.string.loc_elodafhrrpelde);
            case 2: // artist
                return activity.getCustomString(R.string.loc_etriaahtrpslde);
            case 4: // playlist
                return activity.getCustomString(R.string.eltlel_alrcihdaspypo);
            default:
                // Unknown kinds fall back to the same string as a track.
                return activity.getCustomString(R.string.lherakccrapetd_lo);
        }
    }

    public String[] getContentPathArray(Entity entity){
        switch (entity.KIND){
            case 3: // track
                return new String[]{entity.path};
            case 0: // album
            case 2: // artist
                ArrayList<String> paths = new ArrayList<>();
                ListHolder<Track> tracks = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(entity);
                for (Track track : tracks) {
                    paths.add(track.path);
                }
                // Album and artist paths are those of their local songs, in DataLoader order.
                return paths.toArray(new String[paths.size()]);
            case Folder.ID:
                return new String[]{entity.path};
            case 5: // remote track
                // A remote track supplies its direct URI instead of a file path; unknown kinds
                // give an empty array.
                return new String[]{((Track) entity).getDirectUri()};
            default:
                return new String[]{};
        }
    }

    @Override
    public boolean hasWritablePath(Entity entity){
        // A playlist keeps this initial true, and an album or artist with no songs also stays
        // writable.
        boolean writable = true;
        switch (entity.KIND){
            case 3: // track
                writable = Utils.pathIsWritable(entity.path);
                break;
            case 0: // album
            case 2: // artist
                ListHolder<Track> tracks = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(entity);
                for (Track track : tracks) {
                    // A single non-writable track makes the whole album or artist non-writable.
                    if (!Utils.pathIsWritable(track.path)){
                        writable = false;
                    }
                }
                break;
            case Folder.ID:
                writable = Utils.pathIsWritable(entity.path);
                break;
            case 4: // playlist
                break;
            default:
                // Unknown kinds, including remote tracks, are reported as not writable.
                return false;
        }
        return writable;
    }

    public String editNameBeforeDownload(String name){
        if (name == null) {
            // A null name becomes Entity.NO_NAME followed by a random non-negative int.
            return Entity.NO_NAME+new Random().nextInt(Integer.MAX_VALUE);
        }
        // The name is cut to its first 100 characters before it is cleaned.
        if (name.length() > 100){
            name = name.substring(0, 100);
        }

        for (int position = 0; position < name.length(); position++){
            char ch = name.charAt(position);
            // Control characters below 32 and each listed code are replaced with a space. Because
            // replace swaps every occurrence at once, later positions may already be spaces, and
            // the length never changes.
            if (ch < 32 ||
                    ch==42 ||
                    ch==47 ||
                    ch==92 ||
                    ch==58 ||
                    ch==60 ||
                    ch==62 ||
                    ch==63 ||
                    ch==124 ||
                    ch==43 ||
                    ch==44 ||
                    ch==46 ||
                    ch==59 ||
                    ch==61 ||
                    ch==91 ||
                    ch==93 ||
                    ch==34 ||
                    ch==40 ||
                    ch==41 ){
                name = name.replace(ch, ' ');
            }
        }
        // The SecureConstants values are used as regular expressions, matched case-insensitively,
        // and removed wherever they occur.
        name = name.replaceAll("(?i)"+SecureConstants.getInstance().OFFICAIL_VIDEO, "");
        name = name.replaceAll("(?i)"+SecureConstants.getInstance().OFFICAL_MUSIC_VIDEO, "");
        name = name.replace("()","");
        return name;
    }

}
