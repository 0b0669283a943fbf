/*
 * Builds an in-memory music library from the Android MediaStore audio table and keeps it current
 * when a single track arrives. loadMediaData replaces the shared song, artist, album, folder and
 * playlist lists, turns every audio row into a LocalTrack while tallying albums, artists and
 * per-folder counts, then loads playlists and sorts everything. addNewTrackToMediaStore later puts
 * one track into those same lists at sorted positions, updates or creates its folder, artist and
 * album, and tells the current player activity about each change. getCurrentSongListLocal filters
 * the lists that loadMediaData filled to return the tracks of an album, artist or folder, and
 * caches the result when an adapter is given. sort supplies the comparator modes used when the
 * lists are ordered.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;

import com.mp3.music.player.invenio.CanCreateDataLoaderInstance;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.HasPlayerViewActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.ContentViewAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Folder;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Use it for fetch songs from {@link android.provider.MediaStore}
 */

public class DataLoaderNew extends DataLoader {

    public DataLoaderNew(CanCreateDataLoaderInstance createDataLoaderInstance) {
        super(createDataLoaderInstance);
    }

    /**
     * Adds one track to the loaded library without a full rescan. It returns 0 when a track with
     * the same id is already in fullSongList; otherwise it returns a digit-coded record of the
     * steps taken. Reading from the right: the units digit is always 2; tens is 2 once the
     * MediaStore row was read, else 0; hundreds is 2 after the list insert; thousands,
     * ten-thousands and hundred-thousands are 2 when a new folder, artist or album was created and
     * 1 when an existing one was updated. Example: row read, new folder, known artist, known album
     * gives 22+200+2000+10000+100000 = 112222.
     */
    @Override
    public int addNewTrackToMediaStore (LocalTrack localTrack) {
        /* Try to fetch the already exist track */
        boolean createNewTrack = true;
        LocalTrack track;
        // Linear scan by id. A match means the track is already listed, so the method returns
        // before any list or counter is touched.
        for (Track listItem : fullSongList) {
            if (listItem.getLongId() == localTrack.getLongId()) {
                createNewTrack = false;
                track = (LocalTrack) listItem;
                break;
            }
        }

        if (createNewTrack) {
            track = localTrack;
        } else {
            return 0;
        }

        String[] fetchMediaColumns = new String[]
                {
                        Audio.Media.TITLE,
                        Audio.Media._ID,
                        Audio.Media.ARTIST,
                        Media.ARTIST_ID,
                        Audio.Media.ALBUM,
                        Audio.Media.ALBUM_ID,
                        Audio.Media.DATA,
                        Audio.Media.DURATION,
                        Audio.Media.DISPLAY_NAME,
                };

        // The selection concatenates the numeric id into an _ID equality, so the query can match
        // only the row with that id; no selection arguments are used.
        String selection = Audio.Media._ID + "=" + track.getLongId();
        // The result starts at 2 and stays 2 when the cursor is null or has no row; in that case
        // the track keeps whatever fields it arrived with.
        int workDone = 2;
        Cursor songCursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI, fetchMediaColumns,
                selection, null, null, null);

        if (songCursor != null) {
            if (songCursor.moveToFirst()) {
                int titleColumn = songCursor.getColumnIndex(Audio.Media.TITLE);
                int artistColumn = songCursor.getColumnIndex(Audio.Media.ARTIST);
                int artistIDColumn = songCursor.getColumnIndex(Media.ARTIST_ID);
                int albumColumn = songCursor.getColumnIndex(Audio.Media.ALBUM);
                int albumIDColumn = songCursor.getColumnIndex(Audio.Media.ALBUM_ID);
                int durationColumn = songCursor.getColumnIndex(Audio.Media.DURATION);
                int displayNameColumn = songCursor.getColumnIndex(Audio.Media.DISPLAY_NAME);
                String currentTitle = null, currentArtist = null, currentAlbum = null, displayName = null;
                // Defaults used when a column is null: -1 for the album and artist ids and 1 for
                // the duration.
                long currentAlbumID = -1L, currentArtistID = -1L, dur = 1L;

                /* Fetch and Parse data from the column */
                if (!songCursor.isNull(titleColumn))
                    currentTitle = songCursor.getString(titleColumn);
                else currentTitle = Entity.NO_NAME;

                if (!songCursor.isNull(artistColumn))
                    currentArtist = songCursor.getString(artistColumn);
                else currentArtist = Entity.NO_NAME;

                if (!songCursor.isNull(albumColumn))
                    currentAlbum = songCursor.getString(albumColumn);
                else currentAlbum = Entity.NO_NAME;

                if (!songCursor.isNull(displayNameColumn))
                    displayName = songCursor.getString(displayNameColumn);
                else displayName = Entity.NO_NAME;

                if (!songCursor.isNull(albumIDColumn))
                    currentAlbumID = songCursor.getLong(albumIDColumn);


                if (!songCursor.isNull(artistIDColumn))
                    currentArtistID = songCursor.getLong(artistIDColumn);


                if (!songCursor.isNull(durationColumn))
                    dur = songCursor.getLong(durationColumn);


                /* Creating the Audio Track model  */
                track.setName((currentTitle != null) ? currentTitle : track.getName());
                // The caller's own LocalTrack object is the one being filled in and later
                // inserted, so the caller's reference and the library entry are the same object.
                track.artist = (currentArtist != null) ? currentArtist : Entity.NO_NAME;
                track.artistID = currentArtistID;
                track.album = (currentAlbum != null) ? currentAlbum : Entity.NO_NAME;
                track.albumID = currentAlbumID;
                track.duration = dur;
                track.displayName = (displayName != null) ? displayName : Entity.NO_NAME;

                songCursor.close();
                workDone = 22;
            } else {
                workDone = 2;
            }
        }


        /* Add to the list in sorted order */
        AbstractDataLoader.BinarySorter binarySorter = new AbstractDataLoader.BinarySorter();
        // Finds the insertion index with sort-mode slot 3, the index that loadMediaData fills from
        // the tracks sort preference, so the track lands in place without re-sorting the whole
        // list.
        int positionToInsertInList = binarySorter.resolveItemPositionAccordingToTheSortMode
          (track, fullSongList, 3);
        // The track is in fullSongList before any folder, artist or album work starts, so it stays
        // listed even if a later step throws.
        fullSongList.add(positionToInsertInList, track);
        workDone += 200;


        /* First notify that Adapter To Add Item In Fragment */
        HasPlayerViewActivity activity = null;
        // Only an activity that implements HasPlayerViewActivity is notified; otherwise the lists
        // still change but no screen is told.
        if (RingtoneApplication.getApplicationInstance().getCurrentActivity() instanceof HasPlayerViewActivity)
            activity = ((HasPlayerViewActivity) RingtoneApplication.getApplicationInstance().getCurrentActivity());


        if (activity != null) {
            // The second argument is -3 for every insertion made by this method and -4 only for
            // the update of an existing folder below.
            activity.notifyTrackWasDownloaded(3,
                    -3, track);
        }


        /* Update the folder accordingly */
        String folderPathFromFullPath = getFolderPathFromFullPath(track.getPath());
        // Folders are keyed by the directory string from getFolderPathFromFullPath, the same key
        // loadMediaData counts by and getCurrentSongListLocal filters by.
        boolean foundFolder = false;
        for (Folder listItem : folderList) {
            if (folderPathFromFullPath.equals(listItem.getPath())) {
                listItem.itemCount++;
                // A size of -3 is kept as it is; any other size grows by the track's size. The
                // artist and album updates below follow the same rule.
                if (listItem.size != -3)
                    listItem.size += track.getSize();

                /* Notify that the existing folder was updated */
                if (activity != null) {
                    activity.notifyTrackWasDownloaded(1,
                            -4,
                            listItem);
                }

                /* If folder already exist and updated */
                foundFolder = true;
                break;
            }
        }
        // A new folder is appended at the end of folderList rather than placed by the binary
        // sorter, unlike the new artist and album below.
        if (!foundFolder) {
            Folder newFolder = new Folder(folderPathFromFullPath);
            newFolder.itemCount = 1;
            folderList.add(newFolder);
            int addedFolderPosition = folderList.indexOf(newFolder);


            /* First notify that Adapter To Add Item In Fragment */
            if (activity != null) {
                activity.notifyTrackWasDownloaded(1,
                        -3,
                        newFolder);
            }

            workDone += 2000;
        } else {
            workDone += 1000;
        }

        /* Update the artist accordingly */
        boolean foundArtist = false;
        // Artists and albums are matched by numeric id, not by name. Existing ones are updated
        // without any activity notification; only newly created ones are announced.
        for (Artist listItem : artistList) {
            if (listItem.getLongId() == track.artistID) {
                listItem.itemCount++;
                if (listItem.size != -3)
                    listItem.size += track.getSize();
                foundArtist = true;
                break;
            }
        }
        if (!foundArtist) {
            Artist newArtist = new Artist(track.artistID, track.artist);
            newArtist.itemCount = 1;
            // New artists use sort-mode slot 2 and new albums slot 0, matching the artists and
            // albums indices of sortModes.
            int addedArtistPosition = binarySorter.resolveItemPositionAccordingToTheSortMode(newArtist, artistList, 2);
            artistList.add(addedArtistPosition, newArtist);


            /* First notify that Adapter To Add Item In Fragment */
            if (activity != null) {
                activity.notifyTrackWasDownloaded(2,
                        -3,
                        newArtist);
            }

            workDone += 20000;
        } else {
            workDone += 10000;
        }

        /* Update the album accordingly */
        boolean foundAlbum = false;
        for (Album listItem : albumList) {
            if (listItem.getLongId() == track.albumID) {
                listItem.itemCount++;
                if (listItem.size != -3)
                    listItem.size += track.getSize();
                foundAlbum = true;
                break;
            }
        }
        if (!foundAlbum) {
            // The new album carries the track's artist name as its artist.
            Album newAlbum = new Album(track.albumID, track.album, track.artist);
            newAlbum.itemCount = 1;
            int addedAlbumPosition = binarySorter.resolveItemPositionAccordingToTheSortMode(newAlbum, albumList, 0);
            albumList.add(addedAlbumPosition, newAlbum);


            /* First notify that Adapter To Add Item In Fragment */
            if (activity != null) {
                activity.notifyTrackWasDownloaded(0,
                        -3,
                        newAlbum);
            }

            workDone += 200000;
        } else {
            workDone += 100000;
        }

        return workDone;
    }

    /**
     * Rebuilds the whole library from scratch and returns this loader. Every list is replaced, so
     * anything added earlier through addNewTrackToMediaStore is kept only if MediaStore returns it
     * again.
     */
    @Override
    public AbstractDataLoader loadMediaData(DataLoaderProgress progress, int collectionType, ArrayList<String> addedDataRootPaths, boolean unused) {
        // Fresh ListHolder instances replace the old ones, so lists handed out earlier keep their
        // old contents and are no longer the loader's lists.
        fullSongList = new ListHolder<>();
        artistList = new ListHolder<>();
        albumList = new ListHolder<>();
        folderList = new ListHolder<>();
        playlistSList = new ListHolder<>();

        /* Fetch sortMode for all dat types*/
        GlobalPreferences bridge = GlobalPreferences.getInstance();
        // Index order is albums 0, folders 1, artists 2, tracks 3, playlists 4;
        // addNewTrackToMediaStore passes these same indices to the binary sorter.
        sortModes = new int[5];
        sortModes[0] = bridge.getAlbumsSortMode();
        sortModes[1] = bridge.getFolderssSortMode();
        sortModes[2] = bridge.getArtistsSortMode();
        sortModes[3] = bridge.getTracksSortMode();
        sortModes[4] = bridge.getPlaylistsSortMode();


        /* Create the local data cursor which contain all song cite in media store database */
        Uri musicUri = Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor songCursor = null;

        // Counts tracks per folder path during the scan; Folder objects are built from it only
        // after the cursor is closed.
        Map<String, Integer> folderSongsCount = new HashMap<>();

        // The file path is rebuilt from VOLUME_NAME, RELATIVE_PATH and DISPLAY_NAME below; the
        // DATA column is not part of this projection.
        String[] fetchMediaColumns = new String[]
                {
                        Audio.Media.TITLE,
                        Audio.Media._ID,
                        Audio.Media.ARTIST,
                        Media.ARTIST_ID,
                        Audio.Media.ALBUM,
                        Audio.Media.ALBUM_ID,
                        Audio.Media.DURATION,
                        Audio.Media.DISPLAY_NAME,
                        Audio.Media.IS_MUSIC,
                        Audio.Media.IS_RINGTONE,
                        Audio.Media.IS_ALARM,
                        Audio.Media.IS_NOTIFICATION,
                        Audio.Media.IS_PODCAST,
                        Audio.Media.IS_AUDIOBOOK,
                        Audio.Media.SIZE,
                        Audio.Media.MIME_TYPE,
                        Audio.Media.VOLUME_NAME,
                        Audio.Media.RELATIVE_PATH,
                };

        ContentResolver contentResolver = RingtoneApplication.getApplicationInstance().getContentResolver();

        try {
            // The labelled block lets a failed query jump with break straight past the row parsing
            // to the finally clause.
            queryMediaStoreDatabase:
            {
                /* Query the contentResolver */
                songCursor = null;
                try {
                    // A query that throws ends the scan with empty lists; only a null result is
                    // retried.
                    songCursor = contentResolver.query(musicUri, fetchMediaColumns, null, null, null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    break queryMediaStoreDatabase;
                }


                /* If failed do try until success */
                while (songCursor == null) {
                    // Polls once a second for as long as query keeps returning null. The wait uses
                    // this object's monitor, and an exception from the wait is printed and the
                    // loop carries on.
                    try {
                        synchronized (this) {
                            try {
                                this.wait(1000);
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        break queryMediaStoreDatabase;
                    }

                    try {
                        songCursor = contentResolver.query(musicUri, fetchMediaColumns, null, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        break queryMediaStoreDatabase;
                    }
                }

                // An empty cursor skips parsing entirely, leaving the song, album, artist and
                // folder lists empty.
                if (songCursor != null && songCursor.moveToFirst()) {
                    int titleColumn = songCursor.getColumnIndex(Audio.Media.TITLE);
                    int idColumn = songCursor.getColumnIndex(Audio.Media._ID);
                    int artistColumn = songCursor.getColumnIndex(Audio.Media.ARTIST);
                    int artistIDColumn = songCursor.getColumnIndex(Media.ARTIST_ID);
                    int albumColumn = songCursor.getColumnIndex(Audio.Media.ALBUM);
                    int albumIDColumn = songCursor.getColumnIndex(Audio.Media.ALBUM_ID);
                    int durationColumn = songCursor.getColumnIndex(Audio.Media.DURATION);
                    int displayNameColumn = songCursor.getColumnIndex(Audio.Media.DISPLAY_NAME);

                    /* For Audio Type */
                    int isMusicColumn = songCursor.getColumnIndex(Audio.Media.IS_MUSIC);
                    int isNotificationColumn = songCursor.getColumnIndex(Audio.Media.IS_NOTIFICATION);
                    int isAlarmColumn = songCursor.getColumnIndex(Audio.Media.IS_ALARM);
                    int isRingtoneColumn = songCursor.getColumnIndex(Audio.Media.IS_RINGTONE);

                    /* Used to build the full path of the file */
                    int MediaStoreVolumeName = songCursor.getColumnIndex(Audio.Media.VOLUME_NAME);
                    int MediaStoreRelativePath = songCursor.getColumnIndex(Audio.Media.RELATIVE_PATH);


                    long[] ids = new long[songCursor.getCount()];
                    // The maximum is the total row count, while updates report only accepted rows,
                    // so the reported progress ends below the maximum whenever rows are skipped.
                    int maxProgress = songCursor.getCount();
                    boolean firstUnknownAlbumFound = false;
                    boolean firstUnknownArtistFound = false;

                    if (progress != null) progress.setMaxProgress(maxProgress);


                    /* Number of accepted tracks */
                    int filtered = 0;

                    RingtoneApplication activity = RingtoneApplication.getApplicationInstance();
                    // The four audio-type labels are fetched once before the loop rather than once
                    // per row.
                    String audioTypeMusicString = activity.getCustomString(R.string.nsreys_ttg_cmentcanttioes_iugco);
                    String audioTypeNotificationString = RingtoneApplication.getApplicationInstance().getCustomString(R.string.ieeifgetsgosnatytcctocsiaor_notntn_ti_n);
                    String audioTypeAlarmString = RingtoneApplication.getApplicationInstance().getCustomString(R.string.istgctseertcoga_m_anoynnlas_tetr);
                    String audioTypeRingtoneString = RingtoneApplication.getApplicationInstance().getCustomString(R.string.srinentengrot_nsy_ieostg_taccogentt);

                    // Any exception while reading one row skips that row, and the scan goes on.
                    SongsParserContentResolverLoop:
                    do {
                        try {
                            // A continue from anywhere in this body still runs moveToNext in the
                            // while condition, so a skipped row never stalls the scan.
                            long thisID = songCursor.getLong(idColumn);
                            String thisTitle = null, thisArtist = null, thisAlbum = null, path = null, volume = null, displayName = null;
                            long thisAlbumID = -1, thisArtistID = -1, thisDuration = 1;
                            PrepareSongDetailModel:
                            {
                                if (!songCursor.isNull(titleColumn))
                                    thisTitle = songCursor.getString(titleColumn);
                                else thisTitle = Entity.NO_NAME;

                                if (!songCursor.isNull(artistColumn))
                                    thisArtist = songCursor.getString(artistColumn);
                                else thisArtist = Entity.NO_NAME;

                                if (!songCursor.isNull(albumColumn))
                                    thisAlbum = songCursor.getString(albumColumn);
                                else thisAlbum = Entity.NO_NAME;

                                // The volume and relative path are read without null checks. A
                                // null in either makes the equals or startsWith call below throw,
                                // and that row is skipped.
                                volume = songCursor.getString(MediaStoreVolumeName);
                                path = songCursor.getString(MediaStoreRelativePath);

                                if (!songCursor.isNull(displayNameColumn))
                                    displayName = songCursor.getString(displayNameColumn);
                                else displayName = Entity.NO_NAME;

                                // The volume external_primary maps to /storage/emulated/0 and any
                                // other volume name to /storage/ followed by that name. Example:
                                // volume external_primary, relative path Music/Rock/ and display
                                // name song.mp3 give /storage/emulated/0/Music/Rock/song.mp3.
                                StringBuilder stringBuilder = new StringBuilder();
                                if (volume.equals("external_primary")) {
                                    stringBuilder.append("/storage/emulated/0");
                                } else {
                                    stringBuilder.append("/storage/").append(volume);
                                }

                                // A leading slash is added when missing, but none is inserted
                                // before the display name, so the built path depends on the
                                // relative path ending in one.
                                if (!path.startsWith("/")) {
                                    path = "/" + path;
                                }

                                path = stringBuilder.append(path).append(displayName).toString();

                                if (!songCursor.isNull(albumIDColumn))
                                    thisAlbumID = songCursor.getLong(albumIDColumn);


                                if (!songCursor.isNull(artistIDColumn))
                                    thisArtistID = songCursor.getLong(artistIDColumn);


                                // A missing duration keeps the default of 1 and passes the check
                                // below; only a stored zero or negative duration drops the row.
                                if (!songCursor.isNull(durationColumn))
                                    thisDuration = songCursor.getLong(durationColumn);


                                /* Skip tracks without a positive duration */
                                if (thisDuration <= 0)
                                    continue SongsParserContentResolverLoop;
                            }


                            /* Create the Audio Track model */
                            filtered++;
                            // filtered is counted only after the duration check, so it counts
                            // accepted tracks and drives the progress updates.
                            LocalTrack audioTrack = new LocalTrack(thisID, thisTitle, path);

                            AudioTrackCreator:
                            {
                                audioTrack.artist = (thisArtist != null) ? thisArtist : Entity.NO_NAME;
                                audioTrack.artistID = thisArtistID;
                                audioTrack.album = (thisAlbum != null) ? thisAlbum : Entity.NO_NAME;
                                audioTrack.albumID = thisAlbumID;
                                audioTrack.duration = thisDuration;
                                audioTrack.displayName = (displayName != null) ? displayName : Entity.NO_NAME;
                                long currentTime = System.currentTimeMillis();


                                protectActivityFromRuntimeError:
                                {
                                    /* The null check is made on the music column for every audio type */
                                    String audioType = null;
                                    // The flags are tested in the order music, notification,
                                    // alarm, ringtone, and the first one equal to 1 wins. All four
                                    // tests use the null check of the music column, so a null
                                    // music flag leaves audioType unset even when another flag is
                                    // 1.
                                    if (((!songCursor.isNull(isMusicColumn)) ? songCursor.getInt(isMusicColumn) : -1) == 1) {
                                        audioType = audioTypeMusicString;
                                    } else if (((!songCursor.isNull(isMusicColumn)) ? songCursor.getInt(isNotificationColumn) : -1) == 1) {
                                        audioType = audioTypeNotificationString;
                                    } else if (((!songCursor.isNull(isMusicColumn)) ? songCursor.getInt(isAlarmColumn) : -1) == 1) {
                                        audioType = audioTypeAlarmString;
                                    } else if (((!songCursor.isNull(isMusicColumn)) ? songCursor.getInt(isRingtoneColumn) : -1) == 1) {
                                        audioType = audioTypeRingtoneString;
                                    }

                                    if (audioType != null) {
                                        audioTrack.audioType = audioType;
                                    }
                                }

                                // Tracks are appended in cursor order; sortAllData orders them at
                                // the end.
                                fullSongList.add(audioTrack);


                                /* Count the tracks of every folder */
                                String folderFullPath = getFolderPathFromFullPath(path);
                                // Example: three accepted tracks whose paths share one folder
                                // leave that folder's entry at 3.
                                if (folderSongsCount.get(folderFullPath) == null) {
                                    folderSongsCount.put(folderFullPath, 1);
                                } else {
                                    folderSongsCount.put(folderFullPath, folderSongsCount.get(folderFullPath) + 1);
                                }
                            }

                            if (progress != null) {
                                /* Send a progress update to the main thread */
                                progress.updateProgress(filtered, null);
                            }

                            /* Count the track in its album, only the first unknown album is added */
                            int albumIndex = 0;
                            boolean albumFound = false;
                            for (Album listItem : albumList) {
                                // Albums are matched on getIdToFetchAlbumArt, the same id
                                // getCurrentSongListLocal uses to list an album's tracks.
                                if (listItem.getLongId() == audioTrack.getIdToFetchAlbumArt()) {
                                    albumFound = true;
                                    break;
                                }
                                albumIndex++;
                            }
                            // A matching album gains one track. A new album is added without
                            // setting itemCount here, and among albums named Entity.NO_NAME only
                            // the first one met is added, so tracks of later unknown albums with
                            // other ids are counted in no album.
                            if (albumFound) {
                                albumList.get(albumIndex).itemCount++;
                            } else {
                                Album newAlbum = new Album(audioTrack.getIdToFetchAlbumArt(), audioTrack.album, audioTrack.artist);
                                if (audioTrack.album.equals(Entity.NO_NAME)) {
                                    if (!firstUnknownAlbumFound) {
                                        albumList.add(newAlbum);
                                        firstUnknownAlbumFound = true;
                                    }
                                } else {
                                    albumList.add(newAlbum);
                                }
                            }

                            /* Count the track in its artist */
                            int artistIndex = 0;
                            boolean artistFound = false;
                            for (Artist listItem : artistList) {
                                if (listItem.getLongId() == audioTrack.artistID) {
                                    artistFound = true;
                                    break;
                                }
                                artistIndex++;
                            }
                            // An existing artist gains one track. A new artist is given an
                            // itemCount of 1, except the first artist named Entity.NO_NAME, which
                            // is added without setting it; later unknown artists with other ids
                            // are still added, each with 1.
                            if (artistFound) {
                                artistList.get(artistIndex).itemCount++;
                            } else {
                                Artist newArtist = new Artist(audioTrack.artistID, audioTrack.artist);
                                if (newArtist.getName().equals(Entity.NO_NAME) && !firstUnknownArtistFound) {
                                    artistList.add(newArtist);
                                    firstUnknownArtistFound = true;
                                } else {
                                    newArtist.itemCount = 1;
                                    artistList.add(newArtist);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue SongsParserContentResolverLoop;
                        }
                    } while (songCursor.moveToNext());
                }
            }
            /* End queryMediaStoreDatabase */
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed and progress.finish is sent here, before the folder list,
            // playlists and sorting below are built.
            if (songCursor != null)
                songCursor.close();
            /* Send a signal to the main thread */
            if (progress != null)
                progress.finish();
        }

        // Folders are created only here, from the counts gathered during the scan, in the map's
        // iteration order, which HashMap leaves unspecified until sortAllData runs.
        for (HashMap.Entry<String, Integer> entry : folderSongsCount.entrySet()) {
            Folder tempHolder = new Folder(entry.getKey());
            tempHolder.itemCount = entry.getValue();

            folderList.add(tempHolder);
        }

        /* Load the playlist data */
        loadPlaylist();

        /* Try to sort all the list before showing to the client */
        this.sortAllData();

        return this;
    }

    /**
     * Sort the given list
     *
     * @param sortMode 1 for sort by name, 2 for sort by date, 3 for sort by size
     */
    @SuppressWarnings("SameParameterValue")
    @Override
    protected void sort(final ListHolder<? extends Entity> list, final int sortMode) {
        try {
            // Sorts the list in place. Mode 1 compares names ignoring case. Mode 2 orders in
            // descending value: it subtracts obj1's value from obj2's, using last-modified time
            // when obj2 has KIND 3 and the id otherwise. Mode 3 orders by size, largest first, in
            // the same way. Any other mode returns 1 for every pair.
            Collections.sort(list, new Comparator<Entity>() {
                @Override
                public int compare(Entity obj1, Entity obj2) {
                    switch (sortMode) {
                        case 1:
                            return obj1.getName().compareToIgnoreCase(obj2.getName());
                        case 2:
                            long lastModified1;
                            long lastModified2;
                            // Only obj2's kind is checked; when it is 3 both objects are cast to
                            // LocalTrack, and a failed cast or read lands in the catch, which
                            // compares ids instead.
                            if (obj2.KIND == 3) {
                                try {
                                    lastModified1 = ((LocalTrack) obj2).getLastModified();
                                    lastModified2 = ((LocalTrack) obj1).getLastModified();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    lastModified1 = obj2.getLongId();
                                    lastModified2 = obj1.getLongId();
                                }
                            } else {
                                lastModified1 = obj2.getLongId();
                                lastModified2 = obj1.getLongId();
                            }

                            long l = lastModified1 - lastModified2;
                            // Differences outside the int range collapse to their sign, so a large
                            // gap cannot overflow and flip sign when cast. Example: 5,000,000,000
                            // minus 0 returns 1, while 40 minus 100 returns -60.
                            if (l >= Integer.MAX_VALUE || l <= Integer.MIN_VALUE) {
                                return l > 0 ? 1 : l < 0 ? -1 : 0;
                            } else {
                                return (int) l;
                            }
                        case 3:
                            l = obj2.getSize() - obj1.getSize();
                            if (l >= Integer.MAX_VALUE || l <= Integer.MIN_VALUE) {
                                return l > 0 ? 1 : l < 0 ? -1 : 0;
                            } else {
                                return (int) l;
                            }
                        default:
                            return 1;
                    }
                }
            });


        } catch (Exception e) {
            // A failure during sorting is printed and the method returns normally, so callers
            // never see the exception.
            e.printStackTrace();
            String d = "";
            for (int an = 0; an < list.size(); an++) {
                d += list.get(an).getLongId() + ",";
            }
        }


    }

    /**
     * Returns the tracks belonging to sourceItem, or every track when it is null. For kinds 0, 1
     * and 2 it also pushes each match into the adapter as it is found.
     */
    @Override
    public ListHolder<Track> getCurrentSongListLocal(Entity sourceItem, ContentViewAdapter adapter) {
        ListHolder<Track> localSongList = new ListHolder<>();

        try {
            if (sourceItem == null) {
                // The null case returns fullSongList itself, not a copy, and adds nothing to the
                // adapter; changing the returned list changes the library list.
                localSongList = (ListHolder) fullSongList;
            } else {
                ListHolder<LocalTrack> thisSourceSongList = getFullSongList();

                switch (sourceItem.KIND) {
                    /* Songs of the album */
                    case 0:
                        for (int x = 0; x < thisSourceSongList.size(); x++) {
                            // Album membership uses getIdToFetchAlbumArt, the same id
                            // loadMediaData used to build the album list.
                            if (sourceItem.getLongId() == ((thisSourceSongList.get(x)).getIdToFetchAlbumArt())) {
                                LocalTrack thisSong = (thisSourceSongList.get(x));
                                localSongList.add(thisSong);
                                /* For Adapter Notification */
                                if (adapter != null)
                                    adapter.addItem(thisSong);
                            }
                        }
                        break;

                    /* Songs of the artist */
                    case 2:
                        for (int x = 0; x < thisSourceSongList.size(); x++) {
                            // Artist membership compares the artist entity's id with each track's
                            // artistID.
                            if (sourceItem.getLongId() == ((thisSourceSongList.get(x)).artistID)) {
                                LocalTrack thisSong = (thisSourceSongList.get(x));
                                localSongList.add(thisSong);
                                /* For Adapter Notification */
                                if (adapter != null)
                                    adapter.addItem(thisSong);
                            }
                        }
                        break;

                    /* Songs of the folder */
                    case 1:
                        for (int x = 0; x < thisSourceSongList.size(); x++) {

                            Track reLocalTrackFormat = (thisSourceSongList.get(x));
                            // Folder membership compares sourceItem's path with each track's
                            // folder path, derived the same way as when the folders were counted.
                            if (sourceItem.getPath().equals((getFolderPathFromFullPath(reLocalTrackFormat.getPath())))) {

                                localSongList.add(reLocalTrackFormat);
                                /* For Adapter Notification */
                                if (adapter != null)
                                    adapter.addItem(reLocalTrackFormat);
                            }
                        }
                        break;

                    default:
                        // Any other kind is left to the parent class, which also receives the
                        // adapter.
                        localSongList = super.getCurrentSongListLocal(sourceItem, adapter);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            /* For Adapter Notification */
            if (adapter != null) {
                // Runs even after an exception, so when an adapter is given the cache stores
                // whatever had been collected up to the failure, keyed by sourceItem; the cache is
                // created on first use.
                if (currentListCache == null)
                    currentListCache = new AbstractDataLoader.CurrentSongListToEntityMapCache();
                currentListCache.saveList(sourceItem, localSongList);
            }
        }

        return localSongList;
    }
}
