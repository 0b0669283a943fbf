/*
 * Builds the in-memory music library from the Android media store. One pass over the audio rows
 * produces the track list and the album, artist and folder lists, each entry with a count.
 * Playlists are then loaded and every list is sorted. loadMediaData creates the lists that
 * getFolderList, getPlaylistSList, addFolderIfNeeded and reloadPlaylists later read or extend, so
 * it must run before them. Playlists come from the app's database once they have been recorded
 * there; until then they are read from the media store and each one is written into the database.
 * getCurrentSongListLocal picks the tracks for a playlist, the web list or any other entity, and
 * sortData keeps the sort modes held in sortModes in step with the stored preferences.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.mp3.music.player.invenio.CanCreateDataLoaderInstance;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.BitmapCache;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.adapters.ContentViewAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Folder;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class DataLoader extends AbstractDataLoader {
    /**
     * Remote tracks, replaced or extended only through setSongWebList and returned as the track
     * list for entities of kind 5.
     */
    protected ListHolder<RemoteTrack> songWebList;
    /**
     * Created empty by loadMediaData and filled from the per-folder counts gathered during the
     * scan; addFolderIfNeeded later increments or inserts entries in sorted position.
     */
    protected ListHolder<Folder> folderList;
    /**
     * Created empty by loadMediaData and filled by loadPlaylist, which may also replace it with
     * the list read from the database.
     */
    protected ListHolder<Playlist> playlistSList;

    public DataLoader(final CanCreateDataLoaderInstance dataLoaderExternalExecuter) {
        super(dataLoaderExternalExecuter);
    }

    /**
     * Reads embedded artwork from the track's file and caches it under the album; the tag editor
     * is pointed at the track path before reading, so the same editor instance can be reused
     * across tracks.
     */
    public static void cacheTrackAlbumArt(Album album, final LocalTrack song, AbstractTagEditor audioTagChanger) {
        audioTagChanger.setSongPath(song.getPath());
        Bitmap bm = null;
        try {
            bm = audioTagChanger.getArtwork(song.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (bm != null)
            BitmapCache.getInstance().addBitmapToCache(album, bm, true);
    }

    /**
     * A null argument leaves the stored list untouched and just returns it, so callers always get
     * the current list back.
     */
    public ListHolder<RemoteTrack> setSongWebList(ListHolder<RemoteTrack> songWebList, boolean addItem) {
        if (songWebList != null) {
            RingtoneApplication context = RingtoneApplication.getApplicationInstance();
            // The incoming list is passed to the database helper before it is stored or appended,
            // so both paths hand over a list that has already been checked against downloaded
            // tracks.
            DataBaseHelper.getInstance(context).checkWebListForDownloadedTracks(songWebList);

            // With addItem true the entries are appended to the existing list, which therefore
            // must already be set; otherwise the stored reference is replaced by the argument.
            if (!addItem)
                this.songWebList = songWebList;
            else
                this.songWebList.addAll(songWebList);
        }
        return this.songWebList;
    }

    @Override
    public ListHolder<RemoteTrack> getSongWebList() {
        return songWebList;
    }

    public ListHolder<Folder> getFolderList() {
        return folderList;
    }

    public ListHolder<Playlist> getPlaylistSList() {
        return playlistSList;
    }

    @Override
    public AbstractDataLoader loadMediaData(DataLoaderProgress dataLoaderProgress, int filterMode, ArrayList<String> playlistsExcluded, boolean includeFiles) {
        // Every list is recreated on each call, so a reload discards previous contents instead of
        // merging with them.
        fullSongList = new ListHolder<LocalTrack>();
        artistList = new ListHolder<Artist>();
        albumList = new ListHolder<Album>();
        playlistSList = new ListHolder<Playlist>();
        folderList = new ListHolder<Folder>();

        GlobalPreferences preferences = GlobalPreferences.getInstance();
        // The order of this array fixes the index used by sortData for each list: 0 albums, 1
        // folders, 2 artists, 3 tracks, 4 playlists.
        sortModes = new int[]{preferences.getAlbumsSortMode(), preferences.getFolderssSortMode(),
                preferences.getArtistsSortMode(), preferences.getTracksSortMode(),
                preferences.getPlaylistsSortMode()};

        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.AudioColumns.IS_MUSIC,
                MediaStore.Audio.AudioColumns.IS_RINGTONE, MediaStore.Audio.AudioColumns.IS_ALARM,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION};
        final ContentResolver contentResolver = RingtoneApplication.getApplicationInstance().getContentResolver();
        Cursor cursor = null;

        // Counts only tracks that are kept; rows skipped for duration or missing files do not
        // advance it, so progress can end below the max set from the row count.
        int i = 0;
        try {
            String musicString = null;
            String notificationString = null;
            String alarmString = null;
            String ringtoneString = null;

            try {
                // The media store may not be ready yet, so keep asking until it returns a cursor
                while (cursor == null) {
                    cursor = contentResolver.query(contentUri, projection, null, null, null, null);

                    if (cursor == null) {
                        // wait must be called while holding this object's monitor, otherwise it
                        // throws IllegalMonitorStateException; any notify on this loader also ends
                        // the one-second pause early.
                        synchronized (this) {
                            try {
                                wait(1000);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // An empty cursor skips the whole scan, leaving every list empty, while the
                // finally blocks still close the cursor and finish the progress.
                if (cursor.moveToFirst()) {
                    String title;
                    String artistName;
                    String albumName;
                    long artistId, albumId;
                    String path;
                    long song_duration;
                    String displayName;

                    // Column indexes are resolved once here rather than per row; getColumnIndex
                    // returns -1 for a column missing from the result.
                    final int index_title = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    final int index_id = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                    final int index_artist = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    final int index_artist_id = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    final int index_album = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    final int index_album_id = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    final int index_duration = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    final int index_display_name = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);
                    final int index_music = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_MUSIC);
                    final int index_notification = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_NOTIFICATION);
                    final int index_alarm = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_ALARM);
                    final int index_ringtone = cursor.getColumnIndex(MediaStore.Audio.AudioColumns.IS_RINGTONE);

                    LocalTrack track;
                    long[] albumArtIds = new long[cursor.getCount()];
                    String songFolderPath;
                    // Counts tracks per folder path during the scan; for example two tracks in one
                    // folder and one in another end as counts 2 and 1, later turned into two
                    // Folder entries.
                    HashMap<String, Integer> foldersPath = new HashMap<String, Integer>();
                    String declarationComponents;
                    boolean gotFirstUnknownAlbum = false;
                    boolean gotFirstUnknownArtist = false;

                    int itemCount = cursor.getCount();
                    if (dataLoaderProgress != null)
                        dataLoaderProgress.setMaxProgress(itemCount);

                    final RingtoneApplication ringtoneApplication = RingtoneApplication.getApplicationInstance();

                    // The type labels are read once before the loop rather than once per row.
                    musicString = ringtoneApplication.getCustomString(R.string.nsreys_ttg_cmentcanttioes_iugco);
                    notificationString = RingtoneApplication.getApplicationInstance().getCustomString(R.string.ieeifgetsgosnatytcctocsiaor_notntn_ti_n);
                    alarmString = RingtoneApplication.getApplicationInstance().getCustomString(R.string.istgctseertcoga_m_anoynnlas_tetr);
                    ringtoneString = RingtoneApplication.getApplicationInstance().getCustomString(R.string.srinentengrot_nsy_ieostg_taccogentt);

                    do {
                        long l1, l2;

                        long id = cursor.getLong(index_id);

                        // Null text columns fall back to Entity.NO_NAME so later equals checks
                        // against that name never meet null.
                        title = cursor.isNull(index_title) ? Entity.NO_NAME : cursor.getString(index_title);
                        artistName = cursor.isNull(index_artist) ? Entity.NO_NAME : cursor.getString(index_artist);
                        albumName = cursor.isNull(index_album) ? Entity.NO_NAME : cursor.getString(index_album);

                        Uri contentUri1 = Utils.getUri(id);
                        // The file path is resolved from the track's content URI through getPath,
                        // not read from the DATA column in the projection.
                        path = getPath(contentUri1);

                        displayName = cursor.isNull(index_display_name) ? Entity.NO_NAME : cursor.getString(index_display_name);
                        // Missing album or artist ids become -1, so all such tracks share the id
                        // -1 when albums and artists are grouped below.
                        albumId = cursor.isNull(index_album_id) ? -1 : cursor.getLong(index_album_id);
                        artistId = cursor.isNull(index_artist_id) ? -1 : cursor.getLong(index_artist_id);
                        // A null duration defaults to 1 and so is kept, while a stored zero or
                        // negative duration drops the row; continue inside do-while still runs
                        // moveToNext.
                        song_duration = cursor.isNull(index_duration) ? 1 : cursor.getLong(index_duration);

                        if (song_duration <= 0) {
                            continue;
                        }

                        // Entries whose file is gone are removed from the media store
                        File file = new File(path);
                        if (!file.exists()) {
                            // A failed delete is only logged, and the row is skipped from this
                            // load whether or not the delete succeeds.
                            try {
                                Uri uri = Utils.getUri(id);


                                try {
                                    contentResolver.delete(uri, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            continue;
                        }

                        ++i;
                        track = new LocalTrack(id, title, path);
                        if (artistName == null) artistName = Entity.NO_NAME;

                        track.setArtist(artistName);
                        track.setArtistID(artistId);
                        if (albumName == null) albumName = Entity.NO_NAME;

                        track.setAlbum(albumName);
                        track.setAlbumID(albumId);
                        track.setDuration(song_duration);
                        if (displayName == null) displayName = Entity.NO_NAME;

                        track.setDisplayName(displayName);

                        l1 = System.currentTimeMillis();

                        // The first set media store flag decides the audio type label
                        if ((!cursor.isNull(index_music) ? cursor.getInt(index_music) : -1) == 1) {
                            declarationComponents = musicString;
                        } else if ((!cursor.isNull(index_music) ? cursor.getInt(index_notification) : -1) == 1) {
                            declarationComponents = notificationString;
                        } else if ((!cursor.isNull(index_music) ? cursor.getInt(index_alarm) : -1) == 1) {
                            declarationComponents = alarmString;
                        } else if ((!cursor.isNull(index_music) ? cursor.getInt(index_ringtone) : -1) == 1) {
                            declarationComponents = ringtoneString;
                        } else {
                            declarationComponents = null;
                        }

                        // When no flag is set, audioType is left at whatever LocalTrack starts
                        // with.
                        if (declarationComponents != null)
                            track.audioType = declarationComponents;

                        l2 = System.currentTimeMillis();
                        l1 = System.currentTimeMillis();
                        l2 = System.currentTimeMillis();

                        fullSongList.add(track);

                        // Folder counts come from each track's own path, so tracks in the same
                        // directory share one counter.
                        songFolderPath = getFolderPathFromFullPath(track.getPath());
                        Integer itemCountInTracksPath = foldersPath.get(songFolderPath);
                        if (itemCountInTracksPath == null)
                            foldersPath.put(songFolderPath, 1);
                        else
                            foldersPath.put(songFolderPath, itemCountInTracksPath + 1);

                        if (dataLoaderProgress != null) {
                            dataLoaderProgress.updateProgress(i, null);
                        }

                        // Albums are found by linear search on the id, so the scan costs tracks
                        // times albums; k records the matching position.
                        boolean already_added = false;
                        int it = 0;
                        int k = 0;
                        for (Album temp : albumList) {
                            if (temp.getLongId() == track.getIdToFetchAlbumArt()) {
                                already_added = true;
                                k = it;
                                break;
                            }
                            it++;
                        }

                        if (already_added) {
                            albumList.get(k).setItemCount(albumList.get(k).getItemCount() + 1);
                        } else {
                            final Album album = new Album(track.getIdToFetchAlbumArt(), track.getAlbum(), track.getArtist());
                            // Only the first album whose name is NO_NAME is listed; a later
                            // unnamed album with a different id is not added and is not counted.
                            if (track.getAlbum().equals(Entity.NO_NAME)) {
                                if (!gotFirstUnknownAlbum) {
                                    gotFirstUnknownAlbum = true;
                                    albumList.add(album);
                                }
                            } else {
                                albumList.add(album);
                            }
                        }

                        already_added = false;
                        it = 0;
                        int id_ = 0;
                        // Artists are matched by artist id in the same linear way, and a match
                        // increments that artist's count.
                        for (Artist temp : artistList) {
                            if (temp.getLongId() == track.getArtistID()) {
                                already_added = true;
                                id_ = it;
                                break;
                            }
                            it++;
                        }

                        if (already_added) {
                            artistList.get(id_).setItemCount(artistList.get(id_).getItemCount() + 1);
                        } else {
                            final Artist artist = new Artist(track.getArtistID(), track.getArtist());
                            // The first unnamed artist is added without setting its count, while
                            // every other new artist starts with a count of 1.
                            if (artist.getName().equals(Entity.NO_NAME) && !gotFirstUnknownArtist) {
                                gotFirstUnknownArtist = true;
                                artistList.add(artist);
                            } else {
                                artist.setItemCount(1);
                                artistList.add(artist);
                            }
                        }
                    } while (cursor.moveToNext());

                    // HashMap iteration order is arbitrary, which is why folders are sorted
                    // afterwards by sortAllData.
                    for (Map.Entry<String, Integer> pair : foldersPath.entrySet()) {
                        Folder songsFolder = new Folder(pair.getKey());
                        songsFolder.setItemCount(pair.getValue());
                        folderList.add(songsFolder);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                // The progress is finished even when the scan failed or found nothing.
                if (dataLoaderProgress != null)
                    dataLoaderProgress.finish();
            }
        } finally {
            // The outer finally clears the application's progress reference even if closing the
            // cursor or finishing the progress throws.
            RingtoneApplication.getApplicationInstance().setDataLoaderProgress(null);
        }

        // Playlists are loaded only after the track scan, and sorting comes last so it covers
        // every list built here.
        loadPlaylist();

        sortAllData();

        // Returns this loader itself, so callers can chain on the loaded instance.
        return this;
    }

    /**
     * Once playlists are recorded as parsed they come from the database; otherwise the media store
     * is read and each playlist is copied into the database.
     */
    protected void loadPlaylist() {
        DataBaseHelper dataBaseHelper = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance());
        if (GlobalPreferences.getInstance().arePlaylistsParsed()) {
            playlistSList = dataBaseHelper.getAllPlaylistList();
            // If the database yields no list, 0 is stored as the parsed count and the method calls
            // itself, so the choice between database and media store is made again with that
            // count.
            if (playlistSList == null) {
                playlistSList = new ListHolder<Playlist>();

                GlobalPreferences.getInstance().setPlaylistsAlreadyParsedFromContentResolver(0);
                loadPlaylist();
            }

            return;
        }

        final ContentResolver contentResolver = RingtoneApplication.getApplicationInstance().getContentResolver();

        Cursor cursor = null;
        // A null projection asks the media store for all playlist columns.
        final String[] projection = null;
        try {
            // This branch adds to playlistSList without creating it, so the field must already
            // hold a list, as loadMediaData and reloadPlaylists leave it.
            cursor = contentResolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, projection, (String) null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int cursorId = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
                int cursorName = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
                do {
                    long playlistId = cursor.getLong(cursorId);
                    String playlistName = cursor.getString(cursorName);
                    Playlist currentPlaylist = new Playlist(playlistId, playlistName);
                    playlistSList.add(currentPlaylist);

                    // The playlist's tracks are turned into an id array; songIds stays null when
                    // the playlist has no tracks, and that null is what createPlaylist then
                    // receives.
                    ListHolder<Track> songIdsList = getCurrentSongListLocal(currentPlaylist);
                    long[] songIds = null;
                    if (songIdsList != null && songIdsList.size() > 0) {
                        songIds = new long[songIdsList.size()];
                        for (int i = 0; i < songIdsList.size(); i++) {
                            songIds[i] = songIdsList.get(i).getLongId();
                        }
                    }

                    dataBaseHelper.createPlaylist(currentPlaylist, songIds, 0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }

        // The number of playlists read is stored as the parsed count that later calls test through
        // arePlaylistsParsed.
        GlobalPreferences.getInstance().setPlaylistsAlreadyParsedFromContentResolver(playlistSList.size());
    }

    /**
     * A null entity returns the full track list; otherwise the entity's KIND selects the source: 4
     * playlists, 5 the web list, and any other kind goes to the superclass.
     */
    @Override
    public ListHolder<Track> getCurrentSongListLocal(Entity folder, ContentViewAdapter contentViewAdapter) {
        ListHolder songList = new ListHolder<Track>();

        if (folder == null) {
            songList = fullSongList;
        } else {
            // Called for its effect before any kind is handled; its return value is not used here.
            getFullSongList();
            switch (folder.KIND) {
                case 4:
                    GlobalPreferences globalPreferences = GlobalPreferences.getInstance();
                    // Playlists already recorded in the database are read from there, and the
                    // adapter is passed along to that call.
                    if (globalPreferences.arePlaylistsParsed()) {
                        songList = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).getSongListFromPlaylist(folder, contentViewAdapter);
                        break;
                    }

                    String[] playListSongProjection = new String[]{
                            MediaStore.Audio.Media.DISPLAY_NAME,
                            MediaStore.Audio.Media.DATA,
                            MediaStore.Audio.Playlists.Members.AUDIO_ID,
                            MediaStore.Audio.Media.ARTIST,
                            MediaStore.Audio.Media.ARTIST_ID,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.DURATION,
                            MediaStore.Audio.Media.TITLE,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Playlists.Members.PLAY_ORDER
                    };

                    // Members are queried per playlist id and ordered by PLAY_ORDER, so the list
                    // follows the playlist's own order.
                    Uri playlistUri = MediaStore.Audio.Playlists.Members.getContentUri("external", folder.getLongId());
                    Cursor playlistCursor = null;
                    try {
                        playlistCursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(playlistUri, playListSongProjection, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER, null);
                        // Both early returns still pass through the finally block, which closes
                        // the cursor.
                        if (playlistCursor == null)
                            return songList;
                        else if (!playlistCursor.moveToFirst()) {
                            return songList;
                        }

                        do {
                            try {
                                String currentDisplayName = playlistCursor.getString(playlistCursor.getColumnIndex(playListSongProjection[0]));
                                String currentPath = playlistCursor.getString(playlistCursor.getColumnIndex(playListSongProjection[1]));
                                File currentFile = new File(currentPath);
                                // The file's modification time is read so it can serve as the
                                // track's id below.
                                long lastModified = currentFile.lastModified();
                                String currentArtist = playlistCursor.getString(playlistCursor.getColumnIndex(playListSongProjection[3]));
                                long currentArtistId = playlistCursor.getLong(playlistCursor.getColumnIndex(playListSongProjection[4]));
                                String currentAlbum = playlistCursor.getString(playlistCursor.getColumnIndex(playListSongProjection[5]));
                                long currentDuration = playlistCursor.getLong(playlistCursor.getColumnIndex(playListSongProjection[6]));
                                String currentName = playlistCursor.getString(playlistCursor.getColumnIndex(playListSongProjection[7]));
                                long currentAlbumId = playlistCursor.getLong(playlistCursor.getColumnIndex(playListSongProjection[8]));

                                // On API levels up to Q the id is derived from the timestamp and
                                // the path through EntityUtils; from Q onwards the raw
                                // modification time is used as is.
                                if (!Utils.isHigherThenQApi()) {
                                    lastModified = EntityUtils.getInstance().getLocalTrackUniqueId(lastModified, currentPath);
                                }

                                Track song = new LocalTrack(lastModified, currentName, currentPath);
                                song.setArtist(currentArtist);
                                song.setArtistID(currentArtistId);
                                song.setAlbum(currentAlbum);
                                song.setAlbumID(currentAlbumId);
                                song.setDuration(currentDuration);
                                song.setDisplayName(currentDisplayName);

                                songList.add(song);

                                // Each track is pushed to the adapter as soon as it is read, so a
                                // view can fill up while the cursor is still being walked.
                                if (contentViewAdapter != null) {
                                    contentViewAdapter.addItem(song);
                                }
                            } catch (Exception e) {
                                // A failure on one row stops reading, keeping the tracks already
                                // added instead of skipping just that row.
                                e.printStackTrace();
                                break;
                            }
                        } while (playlistCursor.moveToNext());
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (playlistCursor != null)
                            playlistCursor.close();
                    }

                    break;
                case 5:
                    songList = songWebList;
                    break;
                default:
                    songList = super.getCurrentSongListLocal(folder, contentViewAdapter);
                    break;
            }
        }

        return songList;
    }

    /**
     * The existing list is cleared in place before loading; the database branch of loadPlaylist
     * then replaces the list, while the media store branch fills the same object.
     */
    public ListHolder<Playlist> reloadPlaylists() {
        if (playlistSList != null)
            playlistSList.clear();

        loadPlaylist();
        // Sorting with the stored playlist mode writes no preference, because the mode is
        // unchanged.
        sortData(playlistSList, 4, sortModes[4]);
        return playlistSList;
    }

    @Override
    public void sortData(ListHolder<? extends Entity> listForSort, final int dataList, final int sortMode) {
        // dataList indexes sortModes directly, so any value outside 0 to 4 throws. The preference
        // is written only when the mode changes, but the list is sorted every time; for example,
        // if sortModes[4] is 2 and a call passes 4 and 5, then 5 is stored, saved as the playlists
        // mode, and used to sort.
        if (sortModes[dataList] != sortMode) {
            sortModes[dataList] = sortMode;

            final GlobalPreferences preferences = GlobalPreferences.getInstance();
            switch (dataList) {
                case 3:
                    preferences.setTracksSortMode(sortMode);
                    break;
                case 0:
                    preferences.setAlbumsSortMode(sortMode);
                    break;
                case 4:
                    preferences.setPlaylistsSortMode(sortMode);
                    break;
                case 2:
                    preferences.setArtistsSortMode(sortMode);
                    break;
                case 1:
                    preferences.setFoldersSortMode(sortMode);
                    break;
            }
        }

        sort(listForSort, sortMode);
    }

    @Override
    protected void sortAllData() {
        super.sortAllData();

        sortData(folderList, 1, sortModes[1]);
        sortData(playlistSList, 4, sortModes[4]);
    }

    /**
     * Returns the insertion index when a new folder is created and 0 when an existing folder's
     * count was raised, so 0 is returned both for an existing folder and for a new folder placed
     * first.
     */
    public int addFolderIfNeeded(Track song) {
        boolean existsOnList = false;
        String songFolderPath = getFolderPathFromFullPath(song.getPath());
        // The first folder with an equal path gets its count incremented, and the search stops
        // there.
        for (Folder temp : folderList) {
            if (temp.getPath().equals(songFolderPath)) {
                temp.setItemCount(temp.getItemCount() + 1);
                existsOnList = true;
                break;
            }
        }

        if (!existsOnList) {
            Folder scannedFolder = new Folder(songFolderPath);
            scannedFolder.setItemCount(1);

            BinarySorter binarySorter = new BinarySorter();
            // The new folder's position is found by BinarySorter so the list stays in sorted order
            // without a full re-sort.
            int indexInList = binarySorter.resolveItemPositionAccordingToTheSortMode(scannedFolder, folderList, 1);

            folderList.add(indexInList, scannedFolder);

            return indexInList;
        }

        return 0;
    }

    private void resolveFileDetailsForTrack(LocalTrack track) {
        // File details are filled in only when lastModified holds -3 and the file exists;
        // otherwise the track is left unchanged.
        if (track.getLastModified() == -3) {
            File trackFile = new File(track.getPath());
            if (trackFile.exists()) {
                track.setSize(trackFile.length());
                track.setLastModified(trackFile.lastModified());
                // Quality is computed as size per unit of duration, then divided by Constants'
                // BYTES; for example a size of 4000000 and a duration of 200000 give 20 before
                // that last division.
                track.setQuality((track.getSize() / track.getDuration()) / Constants.getInstance().BYTES);
            }
        }
    }

    /**
     * Each subclass supplies how a new local track is added to the media store.
     */
    @Override
    public abstract int addNewTrackToMediaStore(LocalTrack newTrack);
}
