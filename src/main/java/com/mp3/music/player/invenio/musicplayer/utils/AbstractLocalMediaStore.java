/*
 * Keeps an SQLite table of local audio files, one row per file path, with one 0/1 flag column per
 * audio type, and turns its rows into track, album, artist and folder lists.
 * synchronizeLocalMediaStore walks a list of file paths, writes a row for each file through the
 * shared insert and update helpers, and fills the caller's lists. getLocalTrackList reads the rows
 * back, deletes rows whose file is gone, and fills the same kinds of lists. Both routes map the
 * integer audio type onto the flag columns through getContentValuesFromTrack, and collect albums,
 * artists and per-folder counts through fillAlbumArtistListAndPrepareFolderList. Both then hand
 * the folder counts to the overridable fillFolderList.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;

import java.io.File;
import java.util.HashMap;

/**
 * Small SQLite cache of the local tracks together with their audio types
 * (music, ringtone, alarm, notification). It is filled and kept in sync with the audio
 * files on the device, and read back instead of querying the MediaStore.
 */
public abstract class AbstractLocalMediaStore extends SQLiteOpenHelper {
    /**
     * Simple name of the runtime subclass, so each subclass logs under its own tag.
     */
    protected final String LOG_TAG = getClass().getSimpleName();

    protected final String TRACK_LIST = "tracklist";

    /**
     * Stored as an ordinary integer column, not the key; rows are matched by DATA everywhere in
     * this class.
     */
    protected final String _ID = "track_id";
    protected final String ARTIST_ID = "artist_id";
    protected final String ALBUM_ID = "album_id";

    public static final String TITLE = "title";
    public static final String ARTIST = "artist";
    public static final String ALBUM = "album";
    public static final String DATA = "_data";
    public static final String DURATION = "duration";

    private final String DISPLAY_NAME = "_display_name";
    /**
     * Each flag column holds 1 or 0, and getContentValuesFromTrack sets at most one of them per
     * write.
     */
    private final String IS_MUSIC = "is_music";
    private final String IS_RINGTONE = "is_ringtone";
    private final String IS_ALARM = "is_alarm";
    private final String IS_NOTIFICATION = "is_notification";

    private final String TEXT_TYPE = "text";
    private final String INTEGER_TYPE = "integer";
    private final String PRIMARY_KEY = "primary key";
    private final String COMMA_SEP = ", ";

    private final String EXTENSION = "ext";

    /**
     * The file path column is the primary key, so the table holds at most one row per file, and IF
     * NOT EXISTS makes a repeated create harmless.
     */
    private final String TRACKLIST_CREATE_QUERY =
            "CREATE TABLE IF NOT EXISTS " +
                    TRACK_LIST + " (" +
                    _ID + " " + INTEGER_TYPE + COMMA_SEP +
                    TITLE + " " + TEXT_TYPE + COMMA_SEP +
                    DATA + " " + TEXT_TYPE + " " + PRIMARY_KEY + COMMA_SEP +
                    ARTIST + " " + TEXT_TYPE + COMMA_SEP +
                    ARTIST_ID + " " + INTEGER_TYPE + COMMA_SEP +
                    ALBUM + " " + TEXT_TYPE + COMMA_SEP +
                    ALBUM_ID + " " + INTEGER_TYPE + COMMA_SEP +
                    DURATION + " " + INTEGER_TYPE + COMMA_SEP +
                    DISPLAY_NAME + " " + TEXT_TYPE + COMMA_SEP +
                    IS_MUSIC + " " + INTEGER_TYPE + COMMA_SEP +
                    IS_RINGTONE + " " + INTEGER_TYPE + COMMA_SEP +
                    IS_ALARM + " " + INTEGER_TYPE + COMMA_SEP +
                    IS_NOTIFICATION + " " + INTEGER_TYPE +
                    " )";

    public AbstractLocalMediaStore(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TRACKLIST_CREATE_QUERY);
    }

    /**
     * Upserts one track with its own open and close; see the private overload for what the
     * returned number means.
     */
    public long insertTrack(LocalTrack track) {
        // create and/or open the database for writing
        SQLiteDatabase db = this.getWritableDatabase();

        long id = insertTrack(db, track);

        db.close();

        return id;
    }

    private long insertTrack(SQLiteDatabase db, LocalTrack track) {
        ContentValues values = getContentValuesFromTrack(track);

        long id;
        
        // Update is tried first, matched on the path; update returns the number of changed rows,
        // so 0 means no row exists for this path yet.
        id = db.update(TRACK_LIST, values, DATA + "=?", new String[] {track.getPath()});

        // Inserting only after a failed update avoids a primary key clash on an existing path. The
        // result is either a row count (1) from the update, or the new row id from the insert, or
        // -1 if the insert failed.
        if (id == 0) {
            id = db.insert(TRACK_LIST, null, values);
        }

        return id;
    }

    /**
     * Updates the stored row of an existing track, matched by its path.
     */
    public <T extends Track> long updateTrack(T trackObject) {
        SQLiteDatabase db = this.getWritableDatabase();

        long id = updateTrack(db, trackObject);

        db.close();

        return id;
    }

    private <T extends Track> long updateTrack(SQLiteDatabase db, T trackObject) {
        // The argument must be a LocalTrack at runtime, or the cast throws ClassCastException.
        LocalTrack track = (LocalTrack) trackObject;
        ContentValues values = getContentValuesFromTrack(track);

        // Returns the number of rows changed, 0 when no row has this path; nothing is inserted in
        // that case.
        return db.update(TRACK_LIST, values, DATA + "=?", new String[] {trackObject.getPath()});
    }

    /**
     * Reads the stored tracks; rows whose file no longer exists are deleted.
     *
     * @param tracksMainList - receives the tracks
     * @param albumList - receives the albums of the tracks
     * @param artistList - receives the artists of the tracks
     * @param selection - where clause of the query, may be null
     * @param progress - if progress is null then progress isn't counted (progress is made on the
     *                   background of activity - not shown)
     */
    public void getLocalTrackList(ListHolder<LocalTrack> tracksMainList,
                                  ListHolder<Album> albumList,
                                  ListHolder<Artist> artistList,
                                  ListHolder folderList,
                                  String selection,
                                  DataLoaderProgress progress) {

        // getReadableDatabase normally returns a writable handle, which the deletes and updates
        // inside the loop below use while the cursor is still open.
        SQLiteDatabase db = getReadableDatabase();

        long id;
        String title;
        String path;
        int audioTypeIntValue;
        String artist;
        String displayName;
        // Shared with fillAlbumArtistListAndPrepareFolderList: index 0 records that an unnamed
        // album was added, index 1 that the first unnamed artist was added.
        boolean[] nameNotFound = new boolean[] {false, false};
        // Folder path mapped to the number of tracks found in that folder.
        HashMap<String, Integer> folderListTemp = new HashMap<>();

        long artistID;
        long albumID;

        long duration;
        String album;

        LocalTrack track;

        // The selection has no bound arguments; a null selection reads every row.
        Cursor cursor = db.query(TRACK_LIST, null, selection, null, null, null, null);

        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Counts every row, including rows later deleted for missing files, so the
                // progress maximum can exceed the number of tracks returned.
                int maxProgress = cursor.getCount();

                if (progress != null) {
                    progress.setMaxProgress(maxProgress);
                }

                cursor.moveToFirst();

                int titleColumn = cursor.getColumnIndex(TITLE);
                int idColumn = cursor.getColumnIndex(_ID);
                int artistColumn = cursor.getColumnIndex(ARTIST);
                int artistIDColumn = cursor.getColumnIndex(ARTIST_ID);
                int albumColumn = cursor.getColumnIndex(ALBUM);
                int albumIDColumn = cursor.getColumnIndex(ALBUM_ID);
                int durationColumn = cursor.getColumnIndex(DURATION);
                int pathColumn = cursor.getColumnIndex(DATA);
                int displayNameColumn = cursor.getColumnIndex(DISPLAY_NAME);
                int isMusicColumn = cursor.getColumnIndex(IS_MUSIC);
                int isNotificationColumn = cursor.getColumnIndex(IS_NOTIFICATION);
                int isAlarmColumn = cursor.getColumnIndex(IS_ALARM);
                int isRingtoneColumn = cursor.getColumnIndex(IS_RINGTONE);

                // Advances once per visited row, whether the row becomes a track or is deleted.
                int progressCount = 0;

                do {
                    progressCount++;

                    id = cursor.getLong(idColumn);

                    if (!cursor.isNull(titleColumn)) {
                        title = cursor.getString(titleColumn);
                    } else {
                        title = Entity.NO_NAME;
                    }

                    if (!cursor.isNull(artistColumn)) {
                        artist = cursor.getString(artistColumn);
                    } else {
                        artist = Entity.NO_NAME;
                    }

                    if (!cursor.isNull(albumColumn)) {
                        album = cursor.getString(albumColumn);
                    } else {
                        album = Entity.NO_NAME;
                    }

                    path = cursor.getString(pathColumn);

                    if (!cursor.isNull(displayNameColumn)) {
                        displayName = cursor.getString(displayNameColumn);
                    } else {
                        displayName = Entity.NO_NAME;
                    }

                    if (!cursor.isNull(albumIDColumn)) {
                        albumID = cursor.getLong(albumIDColumn);
                    } else {
                        // -1 stands for a missing album id; the same rule applies to the artist id
                        // below.
                        albumID = -1;
                    }

                    if (!cursor.isNull(artistIDColumn)) {
                        artistID = cursor.getLong(artistIDColumn);
                    } else {
                        artistID = -1;
                    }

                    if (!cursor.isNull(durationColumn)) {
                        duration = cursor.getLong(durationColumn);
                    } else {
                        duration = 1;
                    }

                    // A track that isn't music takes the type of its first set flag:
                    // notification, alarm, ringtone
                    if (cursor.getInt(isMusicColumn) <= 0) {
                        // With no flag set the type stays 0, the music value; for example a row
                        // with all four flags 0 loads as music.
                        audioTypeIntValue = 0;

                        if (cursor.getInt(isNotificationColumn) > 0) {
                            // Same codes that getContentValuesFromTrack writes: 3 notification, 2
                            // alarm, 1 ringtone.
                            audioTypeIntValue = 3;
                        } else if (cursor.getInt(isAlarmColumn) > 0) {
                            audioTypeIntValue = 2;
                        } else if (cursor.getInt(isRingtoneColumn) > 0) {
                            audioTypeIntValue = 1;
                        }
                    } else {
                        audioTypeIntValue = 0;
                    }

                    // A row whose file no longer exists is deleted here and is added to no list.
                    if (!new File(path).exists()) {
                        db.delete(TRACK_LIST, DATA + "=?", new String[] {path});
                    } else {
                        track = new LocalTrack(id, title, path);
                        track.artist = artist != null ? artist : Entity.NO_NAME;
                        track.artistID = artistID;
                        track.album = album != null ? album : Entity.NO_NAME;
                        track.albumID = albumID;
                        track.duration = duration;
                        track.displayName = displayName != null ? displayName : Entity.NO_NAME;
                        track.audioTypeIntValue = audioTypeIntValue;

                        // rewrite the row when the title equals the path without its extension
                        try {
                            // For /music/song.mp3 a stored title of /music/song triggers the
                            // rewrite. A path without a dot makes lastIndexOf return -1 and
                            // substring throw; the catch keeps the track in the list anyway.
                            if (title.equals(path.substring(0, path.lastIndexOf(".")))) {
                                updateTrack(db, track);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        tracksMainList.add(track);
                        fillAlbumArtistListAndPrepareFolderList(track, folderListTemp, albumList,
                                artistList, progress, nameNotFound);
                    }

                    if (progress != null) {
                        // Reports the raw row count, matching the maximum set before the loop.
                        progress.updateProgress(progressCount, null);
                    }
                } while (cursor.moveToNext());
            }

            // fill the track list with the folders from the hash map, which were made from the
            // track urls
            fillFolderList(folderListTemp, folderList);
        } catch (Exception e) {
            // Any failure ends the read early, and the lists keep what was added so far. The
            // finally block still closes the cursor and database and finishes the progress.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            db.close();

            if (progress != null) {
                progress.finish();
            }
        }
    }

    /**
     * Inserts or updates a row for every given file and rewrites the audio types of the tracks
     * from the given results.
     *
     * @param filePathArray all file paths from directory
     */
    public void synchronizeLocalMediaStore(String[] filePathArray,
                                           ListHolder<LocalTrack> rawAudioTrackList,
                                           ListHolder<Album> albumList,
                                           ListHolder<Artist> artistList,
                                           ListHolder folderList,
                                           HashMap<String, Integer> audioTypeResults,
                                           String audioFilter,
                                           DataLoaderProgress progress) {

        // Same roles as in getLocalTrackList: unnamed album and artist markers, and per-folder
        // counts.
        boolean[] nameNotFound = new boolean[] {false, false};
        HashMap<String, Integer> folderListTemp = new HashMap<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = this.getWritableDatabase();
            int value;

            // Localized labels for the audio type text of a track; the label is chosen from the
            // integer type below.
            String defaultTypeLabel = RingtoneApplication.getApplicationInstance().getCustomString(R.string.nsreys_ttg_cmentcanttioes_iugco);
            String typeThreeLabel = RingtoneApplication.getApplicationInstance().getCustomString(R.string.ieeifgetsgosnatytcctocsiaor_notntn_ti_n);
            String typeTwoLabel = RingtoneApplication.getApplicationInstance().getCustomString(R.string.istgctseertcoga_m_anoynnlas_tetr);
            String otherTypeLabel = RingtoneApplication.getApplicationInstance().getCustomString(R.string.srinentengrot_nsy_ieostg_taccogentt);

            // The full array length, including empty paths skipped below, is the divisor for
            // progress.
            int max2 = filePathArray.length;

            LocalTrack track;
            Integer audioType;

            int u = 0;
            for (String filePath : filePathArray) {
                // Entries must be non-null: a null entry throws outside the inner try and ends the
                // whole sync.
                if (filePath.isEmpty()) {
                    continue;
                }
                u++;

                try {
                    track = new LocalTrack(filePath);
                    // Types come from audioTypeResults keyed by path; a path missing from the map
                    // is stored as music, value 0.
                    audioType = audioTypeResults.get(track.getPath());

                    if (audioType == null) {
                        track.audioType = defaultTypeLabel;
                        track.audioTypeIntValue = 0;
                    } else {
                        // Types 2 and 3 get their own labels; every other value, including 1 and
                        // 0, gets the last label, while the integer is kept as given.
                        track.audioType = audioType == 2 ? typeTwoLabel : audioType == 3 ? typeThreeLabel : otherTypeLabel;
                        track.audioTypeIntValue = audioType;
                    }

                    // If cursor doesn't return 0 then the track exist in our DataBase
                    cursor = db.query(
                            TRACK_LIST,
                            new String[] {_ID},
                            DATA + "=?",
                            new String[] {track.getPath()},
                            null,
                            null,
                            null,
                            "1"
                    );

                    cursor.moveToFirst();
                    // The id is built from the file's modification time and path, and set before
                    // the write so the row stores it. File.lastModified returns 0 when the file
                    // doesn't exist.
                    long modificationTime = new File(track.getPath()).lastModified();
                    track.setId(EntityUtils.getInstance().getLocalTrackUniqueId(modificationTime, track.getPath()), null);
                    // Chooses insert or update from the lookup; insertTrack would itself update an
                    // existing row for this path.
                    if (cursor.getCount() <= 0) {
                        insertTrack(db, track);
                    } else {
                        updateTrack(db, track);
                    }
                    // Closed here for each file because cursor is reassigned every iteration; the
                    // finally block only covers the last one.
                    cursor.close();

                    // audioFilter is matched as a string of type digits: for example "13" keeps
                    // types 1 and 3 and drops 0 and 2, and null keeps all. The row is written to
                    // the table whatever the filter.
                    if (audioFilter == null || audioFilter.contains(String.valueOf(track.audioTypeIntValue))) {
                        rawAudioTrackList.add(track);
                        fillAlbumArtistListAndPrepareFolderList(track, folderListTemp, albumList,
                                artistList, progress, nameNotFound);
                    }

                    // Maps this loop onto progress 50 to 100. With 200 paths, the 100th non-empty
                    // one gives (100 / 200) * 50 = 25, reported as 75; the float cast avoids the 0
                    // that integer division would give.
                    value = (int) ((((float) u) / max2) * 50);
                    if (progress != null) {
                        progress.updateProgress(50 + value, null);
                    }
                } catch (Exception e) {
                    // A failure on one file skips only that file; the loop continues with the next
                    // path.
                    e.printStackTrace();
                }
            }

            // fill the track list with the folders from the hash map, which were made from the
            // track urls
            fillFolderList(folderListTemp, folderList);
        } catch (Exception e) {
            // Reached on setup failures such as opening the database; the finally block still
            // closes the database and finishes the progress.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                db.close();
            }

            if (progress != null) {
                progress.finish();
            }
        }
    }

    private ContentValues getContentValuesFromTrack(LocalTrack track) {
        ContentValues values = new ContentValues();

        values.put(_ID, track.getLongId());
        values.put(TITLE, track.getName());
        values.put(ARTIST, track.artist);
        values.put(ARTIST_ID, track.artistID);
        values.put(ALBUM, track.album);
        values.put(ALBUM_ID, track.albumID);
        values.put(DATA, track.getPath());
        values.put(DURATION, track.duration);
        values.put(DISPLAY_NAME, track.displayName);

        // For types 0 to 3 exactly one flag is 1; a value outside that range writes all four as 0,
        // which getLocalTrackList reads back as 0.
        values.put(IS_MUSIC, track.audioTypeIntValue == 0 ? 1 : 0);
        values.put(IS_ALARM, track.audioTypeIntValue == 2 ? 1 : 0);
        values.put(IS_NOTIFICATION, track.audioTypeIntValue == 3 ? 1 : 0);
        values.put(IS_RINGTONE, track.audioTypeIntValue == 1 ? 1 : 0);

        return values;
    }

    /**
     * Fill up the album lists from the tracks we extract from db.
     * Also, the folder list, which does not know beforehand, gets filled here.
     * For this to work, the url from the tracks is separated into filenames and
     * folderURLs which also get a count of how much files are in this directory.
     */
    protected void fillAlbumArtistListAndPrepareFolderList(
            LocalTrack track, HashMap<String, Integer> folderList,
            ListHolder<Album> albumListHolder, ListHolder<Artist> artistListHolder,
            DataLoaderProgress progress, boolean[] nameNotFound) {

        // Counts tracks per containing folder; the first track in a folder stores 1, later ones
        // add 1.
        String folderPath = DataLoader.getFolderPathFromFullPath(track.getPath());
        Integer folderItemCount = folderList.get(folderPath);

        if (folderItemCount == null) {
            folderList.put(folderPath, 1);
        } else {
            folderList.put(folderPath, folderItemCount + 1);
        }

        // Check if the album was already fetched before. If so, incrementing the songcount, else
        // creating a new one.
        boolean entityFound = false;
        // Linear scan over the albums collected so far; i ends at the index of the match.
        int i = 0;
        for (Album album : albumListHolder) {
            // Albums are matched by the track's album-art id, not by album name.
            if (album.getLongId() == track.getIdToFetchAlbumArt()) {
                entityFound = true;
                break;
            }

            i++;
        }

        if (entityFound) {
            albumListHolder.get(i).itemCount++;
        } else {
            Album album = new Album(track.getIdToFetchAlbumArt(), track.album, track.artist);
            // Only the first new unnamed album in a call is added, guarded by nameNotFound[0]. A
            // later unnamed track with a different id is neither added nor counted.
            if (track.album.equals(Entity.NO_NAME)) {
                if (!nameNotFound[0]) {
                    albumListHolder.add(album);
                    nameNotFound[0] = true;
                }
            } else {
                albumListHolder.add(album);
            }
        }

        // now the same for the artist. check if the artist was already fetched before.
        // if so increment his number of songs, else add him.
        entityFound = false;
        i = 0;
        for (Artist artist : artistListHolder) {
            // Artists are matched by artistID, so tracks without an artist id all share -1.
            if (artist.getLongId() == track.artistID) {
                entityFound = true;
                break;
            }

            i++;
        }

        if (entityFound) {
            artistListHolder.get(i).itemCount++;
        } else {
            Artist artist = new Artist(track.artistID, track.artist);
            // The first unnamed artist is added without setting itemCount. Any other new artist,
            // including a later unnamed one with a different id, is added with itemCount 1.
            if (artist.getName().equals(Entity.NO_NAME) && !nameNotFound[1]) {
                nameNotFound[1] = true;
                artistListHolder.add(artist);
            } else {
                artist.itemCount = 1;
                artistListHolder.add(artist);
            }
        }
    }

    /**
     * Deletes every row but keeps the table; this handle is not closed here.
     */
    public void resetDataBase() {
        SQLiteDatabase database = this.getWritableDatabase();
        database.execSQL("delete from " + TRACK_LIST);
    }

    /**
     * Does nothing by default; subclasses may build the folder list here.
     */
    protected void fillFolderList(HashMap<String, Integer> folderListTemp, ListHolder folderList) {

    }
}
