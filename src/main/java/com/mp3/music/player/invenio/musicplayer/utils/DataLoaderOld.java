/*
 * Loads the device's audio library into in-memory lists of tracks, albums, artists and folders. It
 * also adds single new tracks to those lists, and returns the tracks of a chosen album, folder,
 * artist or playlist. When the native "scanner" library is available, loading goes through
 * LocalMediaStore. That means either reading its stored rows, filtered by the chosen content
 * categories, or rescanning the file system on first launch or on a forced rescan. Without the
 * scanner, loading falls back to the parent DataLoader, and single tracks take their metadata from
 * Android's MediaStore. loadMediaData replaces every list. addNewTrackToMediaStore then patches
 * the lists and notifies the current player activity, and getCurrentSongListLocal filters the full
 * track list and caches the result when an adapter is given.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.mp3.music.player.invenio.CanCreateDataLoaderInstance;
import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.audioconverter.fileinfofactory.MusicFileInfoFactory;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.HasPlayerViewActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.ContentViewAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Folder;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.tageditor.AbstractTagEditor;
import com.mp3.music.player.invenio.tageditor.factory.TagEditorFactory;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.LoadLibrary;
import com.mp3.music.player.invenio.utils.LocalMediaStore;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Works on state inherited from DataLoader: fullSongList, albumList, artistList, folderList,
 * playlistSList, songWebList and sortModes. Each method here changes the same lists that the
 * parent's readers see.
 */
public class DataLoaderOld extends DataLoader
{

    /**
     * Passes the callback straight to DataLoader; no state of its own is set up.
     */
    public DataLoaderOld(CanCreateDataLoaderInstance callback)
    {
        super(callback);

    }


    /**
     * Adds one file to the in-memory library and returns a code, built by addition, that records
     * what happened. The code starts at 2 and becomes 22 when a MediaStore row was read. It gains
     * 200 when the track is inserted, then 2000 or 1000 for a new or existing folder, 20000 or
     * 10000 for the artist, and 200000 or 100000 for the album. Example: row found, new folder,
     * known artist, new album gives 22+200+2000+10000+200000 = 212222. A track already in
     * fullSongList returns 0.
     */
    public int addNewTrackToMediaStore(LocalTrack t)
    {
        // Stays true unless a track with the same long id is found in fullSongList; true means the
        // track still has to be added.
        boolean doesExist = true;
        int res = 2;

        AbstractTagEditor tagEditor = TagEditorFactory.getTagEditorInstance();
        try
        {
            // Tags are read from the file itself first, so album and artist come from the tags
            // even when no store has a row. Without the scanner, the MediaStore query below may
            // overwrite them.
            tagEditor.setSongPath(t.getPath());
            // An empty tag falls back to Entity.NO_NAME. The id is computed from the name string
            // rather than read from a store, and this id is the value the album match further down
            // compares.
            t.album = tagEditor.getAlbum().isEmpty() ? Entity.NO_NAME : tagEditor.getAlbum();
            t.albumID = Utils.getLongIdFromString(t.album);
            t.artist = tagEditor.getArtist().isEmpty() ? Entity.NO_NAME : tagEditor.getArtist();
            t.artistID = Utils.getLongIdFromString(t.artist);

            // Duration is read from the file only through the native scanner; without it, the
            // MediaStore query below supplies it.
            if (LoadLibrary.getInstance().isLibAvailable("scanner"))
                t.duration = MusicFileInfoFactory.getInstance().getDuration(t.getPath());
        } catch (Exception e)
        {
            // A tag read failure is only logged. Fields already set stay as they are, and
            // tagEditor is cleared so that album art caching is skipped later.
            e.printStackTrace();
            tagEditor = null;
        }


        // With the scanner, the track is written to LocalMediaStore before the duplicate check
        // below, so this write happens whether or not the track is already in fullSongList.
        if (LoadLibrary.getInstance().isLibAvailable("scanner"))
            LocalMediaStore.getInstance().insertTrack(t);

        //check if the track is already in the full list

        for (Track track : fullSongList)
        {
            // Matching is by long id only; paths and names are not compared.
            if (track.getLongId() == t.getLongId())
            {
                doesExist = false;
                t = (LocalTrack) track;
                break;
            }
        }


        if (doesExist)
        {
            // Without the scanner, the track's metadata is replaced by the MediaStore row whose
            // _ID equals the track id.
            if (!LoadLibrary.getInstance().isLibAvailable("scanner"))
            {
                String selection = MediaStore.Audio.Media._ID + "=" + t.getLongId();
                String[] FILL_WINDOW_COLS_NEW = {
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ARTIST_ID,
                        MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.DISPLAY_NAME
                };
                String sortOrder = null;
                Cursor cursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        FILL_WINDOW_COLS_NEW,
                        selection,
                        null,
                        sortOrder,
                        null);

                // When no row matches, the values from the tags stay and res stays 2.
                if (cursor.moveToFirst())
                {
                    int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                    int artistIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                    int artistIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST_ID);
                    int albumIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                    int albumIdIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                    int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                    int displayNameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME);


                    // Null text columns fall back to NO_NAME, null ids to -1 and a null duration
                    // to 1. So no string read from this query is stored as null.
                    String title = !cursor.isNull(titleIndex) ? cursor.getString(titleIndex) : Entity.NO_NAME;
                    String artist = !cursor.isNull(artistIndex) ? cursor.getString(artistIndex) : Entity.NO_NAME;
                    String album = !cursor.isNull(albumIndex) ? cursor.getString(albumIndex) : Entity.NO_NAME;
                    String displayName = !cursor.isNull(displayNameIndex) ? cursor.getString(displayNameIndex) : Entity.NO_NAME;
                    long albumId = -1;
                    long artistId = -1;
                    if (!cursor.isNull(albumIdIndex))
                        albumId = cursor.getLong(albumIdIndex);

                    if (!cursor.isNull(artistIdIndex))
                        artistId = cursor.getLong(artistIdIndex);

                    long duration = 1;

                    if (!cursor.isNull(durationIndex))
                        duration = cursor.getLong(durationIndex);

                    t.setName(title == null ? t.getName() : title);
                    t.artist = artist == null ? Entity.NO_NAME : artist;
                    t.artistID = artistId;
                    t.album = album == null ? Entity.NO_NAME : album;
                    t.albumID = albumId;
                    t.duration = duration;
                    t.displayName = displayName == null ? Entity.NO_NAME : displayName;

                    res = 22;
                }
                cursor.close();
            }

            // add the track into the fullSongList
            BinarySorter bs = new BinarySorter();
            // The track goes in at the position BinarySorter computes for slot 3, the tracks slot
            // of the sortModes array built in loadMediaData. This keeps fullSongList in its sort
            // order without a full resort.
            int insertIndex = bs.resolveItemPositionAccordingToTheSortMode(t, fullSongList, 3);
            fullSongList.add(insertIndex, t);
            res += 200;
            // The activity is notified only when the application's current activity is a
            // HasPlayerViewActivity; otherwise the lists change without any notification.
            HasPlayerViewActivity currActivity = null;
            if (RingtoneApplication.getApplicationInstance().getCurrentActivity() instanceof HasPlayerViewActivity)
                currActivity = (HasPlayerViewActivity) RingtoneApplication.getApplicationInstance().getCurrentActivity();

            if (currActivity != null)
                currActivity.notifyTrackWasDownloaded(3, -3, t);

            // Folders are keyed by the parent path string of the track. The first Folder with an
            // equal path takes the count, and its size is left alone when it holds -3L.
            String folderName = getFolderPathFromFullPath(t.getPath());
            boolean isAdded = false;
            for (Folder f : folderList)
            {
                if (folderName.equals(f.getPath()))
                {
                    f.itemCount++;
                    if (f.size != -3L)
                        f.size += t.getSize();

                    isAdded = true;

                    if (currActivity != null)
                        currActivity.notifyTrackWasDownloaded(1, -4, f);

                    break;
                }
            }

            if (!isAdded)
            {
                // A new folder is appended at the end of folderList rather than placed by sort
                // mode, unlike new artists and albums.
                Folder folder = new Folder(folderName);
                folder.itemCount = 1;
                folderList.add(folder);
                folderList.indexOf(folder);
                if (currActivity != null)
                    currActivity.notifyTrackWasDownloaded(1, -3, folder);

                res += 2000;
            } else res += 1000;

            isAdded = false;
            // Artists are matched by artistID, which came from the tags or from MediaStore above.
            // An unmatched artist is inserted at its sorted position for slot 2, the artists slot.
            for (Artist a : artistList)
            {
                if (a.getLongId() == t.artistID)
                {
                    a.itemCount++;

                    if (a.size != -3L)
                        a.size += t.getSize();


                    isAdded = true;

                    break;
                }
            }

            if (!isAdded)
            {
                Artist a = new Artist(t.artistID, t.artist);
                a.itemCount = 1;
                int artistInsertIndex = bs.resolveItemPositionAccordingToTheSortMode(a, artistList, 2);
                artistList.add(artistInsertIndex, a);
                if (currActivity != null)
                    currActivity.notifyTrackWasDownloaded(2, -3, a);

                res += 20000;
            } else res += 10000;

            isAdded = false;
            for (Album a : albumList)
            {
                if (a.getLongId() == t.albumID)
                {
                    a.itemCount++;

                    if (a.size != -3L)
                        a.size += t.getSize();

                    isAdded = true;

                    break;
                }
            }

            if (!isAdded)
            {
                // A new album takes the track's artist name. Art is cached only when the tag read
                // above succeeded; a failure while caching is logged and the album is still added.
                Album a = new Album(t.albumID, t.album, t.artist);
                a.itemCount = 1;
                if (tagEditor != null)
                    try
                    {
                        cacheTrackAlbumArt(a, t, TagEditorFactory.getTagEditorInstance());
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                // Slot 0 is the albums slot of sortModes.
                int albumInsertIndex = bs.resolveItemPositionAccordingToTheSortMode(a, albumList, 0);
                albumList.add(albumInsertIndex, a);
                if (currActivity != null)
                    currActivity.notifyTrackWasDownloaded(0, -3, a);

                res += 200000;
            } else res += 100000;
        } else res = 0;

        return res;
    }


    /**
     * Loads or reloads the whole library and returns this loader. If another load is running, the
     * caller waits until it ends and then returns without loading. Otherwise the progress object
     * is registered with the application, and its lockedObject is held for the whole load. Mode 5
     * only refreshes the downloaded table; every other mode rebuilds all lists.
     */
    public DataLoader loadMediaData(final DataLoaderProgress dataLoaderProgress, int modeToLoadMediaDataFor, ArrayList<String> paths, boolean doForceRescan)
    {
        if (RingtoneApplication.getApplicationInstance().isLoadingMediaData())
        {
            // A busy wait with no sleep: the loop re-checks the flag and logs on every pass until
            // the running load clears it.
            while (true)
            {
                if (!RingtoneApplication.getApplicationInstance().isLoadingMediaData())
                    break;

                Log.v(LOG_TAG, " s : " + dataLoaderProgress.lockedObject.hashCode());

            }
        } else
        {
            Utils.logForDebug(LOG_TAG, ">>>>>>>>> 1");
            // The progress object is registered before the lock is taken; the mode-5 path and the
            // finally block below set it back to null.
            RingtoneApplication.getApplicationInstance().setDataLoaderProgress(dataLoaderProgress);
            synchronized (dataLoaderProgress.lockedObject)
            {
                // Without the native scanner, the parent loader does all the work and this method
                // returns at once, still inside the lock.
                if (!LoadLibrary.getInstance().isLibAvailable("scanner"))
                {
                    super.loadMediaData(dataLoaderProgress, modeToLoadMediaDataFor, paths, doForceRescan);
                    return this;
                }

                if (modeToLoadMediaDataFor == 5)
                {
                    // Mode 5 empties only the web song list and refreshes the downloaded table
                    // from fullSongList; the other lists are kept.
                    songWebList = new ListHolder<>();

                    if (!DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).refreshDownloadedTable(fullSongList))
                    {
                        // The failure toast is posted to the main looper so it is shown on the UI
                        // thread whatever thread runs the load. No toast shows when there is no
                        // current activity.
                        new Handler(Looper.getMainLooper()).post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                HasAdvertisingActivity topActivity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
                                if (topActivity != null)
                                    CustomToast.makeText(topActivity, topActivity.getCustomString(R.string.roesrroes_tarf_treh), Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                    RingtoneApplication.getApplicationInstance().setDataLoaderProgress(null);
                } else
                {
                    // New holders replace the lists, so references taken before this call keep the
                    // old data while the new lists fill.
                    albumList = new ListHolder<Album>();
                    artistList = new ListHolder<Artist>();
                    fullSongList = new ListHolder<LocalTrack>();
                    playlistSList = new ListHolder<>();
                    folderList = new ListHolder<Folder>();

                    try
                    {
                        Utils.logForDebug(LOG_TAG, ">>>>>>>>> 2");
                        GlobalPreferences preferences = GlobalPreferences.getInstance();
                        // This order fixes the slots that the sort calls use: 0 albums, 1 folders,
                        // 2 artists, 3 tracks, 4 playlists.
                        sortModes = new int[]{
                                preferences.getAlbumsSortMode(),
                                preferences.getFolderssSortMode(),
                                preferences.getArtistsSortMode(),
                                preferences.getTracksSortMode(),
                                preferences.getPlaylistsSortMode()
                        };

                        String currentContentType = preferences.getContentType();
                        // Index i of this array matches the digit i that may appear in the content
                        // type string.
                        String[] loadedMediaCategories = {"is_music", "is_ringtone", "is_alarm", "is_notification"};

                        // The stored LocalMediaStore rows are reused unless this is the first
                        // launch or a rescan is forced.
                        if (!preferences.isFirstLaunch() && !doForceRescan)
                        {
                            dataLoaderProgress.hideTextView();
                            StringBuilder where = new StringBuilder();
                            // Builds a clause that excludes every category whose digit is absent
                            // from the content type. Example: "01" keeps music and ringtones and
                            // gives "is_alarm!=1 AND is_notification!=1". If all four digits are
                            // present, the clause is empty.
                            for (int i = 0; i < loadedMediaCategories.length; i++)
                            {
                                if (!currentContentType.contains(String.valueOf(i)))
                                {
                                    if (where.length() > 0)
                                        where.append(" AND ");

                                    where.append(loadedMediaCategories[i]).append("!=1");
                                }
                            }

                            final String quaryPartToExcludeLoadingNotMusicSongs = where.toString();

                            LocalMediaStore.getInstance().getLocalTrackList(fullSongList, albumList, artistList, folderList, quaryPartToExcludeLoadingNotMusicSongs, dataLoaderProgress);
                        } else
                        {
                            Utils.logForDebug(LOG_TAG, ">>>>>>>>> 3");
                            // On a full scan, MediaStore is asked only for the category flags of
                            // each path; the tracks themselves come from the file system scan
                            // below.
                            Uri filesUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                            HashMap<String, Integer> mediaTypesHashMap = new HashMap<String, Integer>();
                            if (dataLoaderProgress != null)
                                dataLoaderProgress.setMaxProgress(100);


                            try
                            {
                                String[] FILL_WINDOW_COLS = {
                                        MediaStore.Audio.Media.DATA,
                                        MediaStore.Audio.Media.IS_ALARM,
                                        MediaStore.Audio.Media.IS_NOTIFICATION,
                                        MediaStore.Audio.Media.IS_RINGTONE,
                                        MediaStore.Audio.Media.IS_MUSIC
                                };
                                // Rows with none of the four flags set are left out, so their
                                // paths get no entry in the map.
                                String selection = MediaStore.Audio.Media.IS_ALARM + "!=0 OR " + MediaStore.Audio.Media.IS_NOTIFICATION + "!=0 OR " + MediaStore.Audio.Media.IS_RINGTONE + "!=0 OR " + MediaStore.Audio.Media.IS_MUSIC + " !=0";
                                Cursor cursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(
                                        filesUri, FILL_WINDOW_COLS, selection, null, null);
                                if (cursor != null && cursor.moveToFirst())
                                {
                                    int pathColIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                                    int isNotificationColIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION);
                                    int isAlarmColIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM);
                                    int isRingtoneColIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE);
                                    int isMusicColIndex = cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC);

                                    do
                                    {
                                        String path = cursor.getString(pathColIndex);
                                        int isNotification = cursor.getInt(isNotificationColIndex);
                                        int isAlarm = cursor.getInt(isAlarmColIndex);
                                        int isRingtone = cursor.getInt(isRingtoneColIndex);
                                        int isMusic = cursor.getInt(isMusicColIndex);

                                        // 0 = music, 1 = ringtone, 2 = alarm, 3 = notification
                                        int mediaCategory = 0;

                                        // A file with several flags gets one category, checked in
                                        // the order music, notification, alarm, ringtone. For
                                        // example, a file flagged as both alarm and ringtone is
                                        // filed as 2.
                                        if (isMusic > 0)
                                            mediaCategory = 0;
                                        else if (isNotification > 0)
                                            mediaCategory = 3;
                                        else if (isAlarm > 0)
                                            mediaCategory = 2;
                                        else if (isRingtone > 0)
                                            mediaCategory = 1;

                                        mediaTypesHashMap.put(path, mediaCategory);

                                    } while (cursor.moveToNext());

                                    cursor.close();
                                }


                            } catch (Exception e)
                            {
                                // A failed MediaStore query is only logged for debug, and the scan
                                // goes on with whatever the map already holds.
                                Utils.printStackTraceOnlyForDebug(e);
                            }

                            // The database is reset first, so the sync rebuilds it only from these
                            // scanned paths, the category map and the content type, filling all
                            // four lists.
                            String[] paths1 = MusicFileInfoFactory.getInstance().scanDeviceFileSystemToFindAudioFiles(dataLoaderProgress);
                            Utils.logForDebug(LOG_TAG, ">>>>>>>>> 4 " + paths1.length);
                            LocalMediaStore.getInstance().resetDataBase();
                            LocalMediaStore.getInstance().synchronizeLocalMediaStore(paths1, fullSongList, albumList, artistList, folderList, mediaTypesHashMap, currentContentType, dataLoaderProgress);

                            // First launch is marked complete only after the scan and sync return,
                            // so an exception above leaves it unmarked.
                            if (preferences.isFirstLaunch())
                                preferences.completeFirstLaunch();
                        }

                        // Runs after either branch, so backup status, playlists and sorting apply
                        // to the lists just loaded.
                        DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).initBackupStatus(fullSongList);
                        loadPlaylist();
                        sortAllData();

                    } catch (Exception e)
                    {
                        // loading failed; the progress is still reset below
                    } finally
                    {
                        // Exceptions are swallowed, so the caller gets this loader with whatever
                        // lists were filled before the error.
                        RingtoneApplication.getApplicationInstance().setDataLoaderProgress(null);
                    }

                }
            }
        }

        return this;
    }

    /**
     * Returns the tracks of one entity, chosen by entity.KIND, and passes each matching track to
     * the adapter when one is given. A null entity, kind 3 and unknown kinds return fullSongList
     * itself rather than a filtered list, and kind 5 returns songWebList. Album, folder and artist
     * kinds walk the full track list on every call.
     */
    public ListHolder<Track> getCurrentSongListLocal(final Entity entity, ContentViewAdapter contentViewAdapter)
    {
        ListHolder result = new ListHolder<Track>();
        try
        {
            if (entity == null)
            {
                result = fullSongList;
            } else
            {
                try
                {
                    ListHolder<LocalTrack> localTracks = getFullSongList();


                    switch (entity.KIND)
                    {
                        // Albums match on getIdToFetchAlbumArt rather than on albumID.
                        case 0:
                            for (int i = 0; i < localTracks.size(); i++)
                            {
                                LocalTrack t = localTracks.get(i);
                                if (entity.getLongId() == t.getIdToFetchAlbumArt())
                                {
                                    result.add(t);
                                    if (contentViewAdapter != null)
                                        contentViewAdapter.addItem(t);
                                }
                            }

                            break;
                        case 1:
                            for (int i = 0; i < localTracks.size(); i++)
                            {
                                LocalTrack t = localTracks.get(i);
                                // The folder path is recomputed for each track and compared with
                                // the entity's path string.
                                String folderName = getFolderPathFromFullPath(t.getPath());
                                if (entity.getPath().equals(folderName))
                                {
                                    result.add(t);
                                    if (contentViewAdapter != null)
                                        contentViewAdapter.addItem(t);
                                }
                            }
                            break;
                        case 2:
                            for (int i = 0; i < localTracks.size(); i++)
                            {
                                if (entity.getLongId() == localTracks.get(i).artistID)
                                {
                                    LocalTrack t = localTracks.get(i);
                                    result.add(t);
                                    if (contentViewAdapter != null)
                                        contentViewAdapter.addItem(t);
                                }

                            }
                            break;
                        case 3:
                            result = fullSongList;
                            break;

                        case 4:
                            // Once playlists are parsed into the app database they are read from
                            // there; otherwise members come from MediaStore, ordered by play
                            // order.
                            if (GlobalPreferences.getInstance().arePlaylistsParsed())
                            {
                                result = DataBaseHelper.getInstance(RingtoneApplication.getApplicationInstance()).getSongListFromPlaylist(entity, contentViewAdapter);
                                break;
                            }

                            String[] FILL_WINDOW_COLS_NEW = {MediaStore.Audio.Playlists.Members.DISPLAY_NAME,
                                    MediaStore.Audio.PlaylistsColumns.DATA,
                                    MediaStore.Audio.Playlists.Members.AUDIO_ID,
                                    MediaStore.Audio.Playlists.Members.ARTIST,
                                    MediaStore.Audio.Playlists.Members.ARTIST_ID,
                                    MediaStore.Audio.Playlists.Members.ALBUM,
                                    MediaStore.Audio.Playlists.Members.DURATION,
                                    MediaStore.Audio.Playlists.Members.TITLE,
                                    MediaStore.Audio.Playlists.Members.ALBUM_ID,
                                    MediaStore.Audio.Playlists.Members.PLAY_ORDER
                            };
                            Uri artworkUri = MediaStore.Audio.Playlists.Members.getContentUri("external", entity.getLongId());
                            String sortOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER;

                            Cursor cursor = null;
                            try
                            {
                                cursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(
                                        artworkUri, FILL_WINDOW_COLS_NEW, null, null, sortOrder, null);

                                if (cursor != null && cursor.moveToFirst())
                                {
                                    do
                                    {
                                        try
                                        {
                                            String displayName = cursor.getString(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[0]));
                                            String path = cursor.getString(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[1]));
                                            // The file's modification time is used as dateAdded.
                                            // File.lastModified gives 0 for a missing file, and
                                            // this value feeds the unique id below when the
                                            // scanner is present.
                                            long dateAdded = new File(path).lastModified();
                                            String artist = cursor.getString(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[3]));
                                            long artistId = cursor.getLong(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[4]));
                                            String album = cursor.getString(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[5]));
                                            long duration = cursor.getLong(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[6]));
                                            String title = cursor.getString(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[7]));
                                            long albumId = cursor.getLong(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[8]));

                                            // Without the scanner the library's ids are the media
                                            // store's, so a member keeps its audio id.
                                            long id = LoadLibrary.getInstance().isLibAvailable("scanner")
                                                    ? EntityUtils.getInstance().getLocalTrackUniqueId(dateAdded, path)
                                                    : cursor.getLong(cursor.getColumnIndex(FILL_WINDOW_COLS_NEW[2]));

                                            Track t = new LocalTrack(id, title, path);
                                            t.artist = artist;
                                            t.artistID = artistId;
                                            t.album = album;
                                            t.albumID = albumId;
                                            t.duration = duration;
                                            t.displayName = displayName;

                                            result.add(t);
                                            if (contentViewAdapter != null)
                                                contentViewAdapter.addItem(t);


                                        } catch (Exception e1)
                                        {
                                            // A failing row stops the loop, keeping the tracks
                                            // read before it.
                                            e1.printStackTrace();
                                            break;
                                        }
                                    } while (cursor.moveToNext());

                                }

                            } catch (Exception e1)
                            {
                                e1.printStackTrace();
                            } finally
                            {
                                // The cursor is closed here whether reading succeeded or failed.
                                if (cursor != null)
                                    cursor.close();
                            }
                            break;
                        case 5:
                            result = songWebList;
                            break;
                        default:
                            result = fullSongList;
                            break;
                    }
                } catch (Exception e)
                {
                    // On an error the partly filled list is returned, and the finally block still
                    // caches it.
                    e.printStackTrace();
                    return result;
                }
            }

            return result;
        } finally
        {
            // The finally block runs on every return. Whenever an adapter was given, the returned
            // list is cached under the entity, with the cache created on first use; calls without
            // an adapter leave the cache untouched.
            if (contentViewAdapter != null)
            {
                if (currentListCache == null)
                    currentListCache = new CurrentSongListToEntityMapCache();

                currentListCache.saveList(entity, result);

            }

        }
    }


}
