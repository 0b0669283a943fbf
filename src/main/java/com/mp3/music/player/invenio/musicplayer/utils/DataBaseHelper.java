/*
 * Keeps the music player's local state in one SQLite database: playlists whose songs are stored as
 * a "-"-joined id string, per-server tables that map a downloaded song id to one or more
 * "+++"-joined local paths or content URIs, backup status rows keyed by track path, and a cache of
 * restore ids. Each public method takes its own handle from the overridden getters and closes it
 * when done. Playlist edits read the id string, change it as text and write it back through
 * updateSongIdList. Download methods find tables through sqlite_master, drop entries whose files
 * are gone and copy the surviving paths into in-memory RemoteTrack objects. Backup methods keep
 * LocalTrack fields and the backup table in step and pass tracks to BackUpHelper.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.MediaStore;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.musicplayer.adapters.ContentViewAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.musicServers.MusicServersList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One shared helper per process. The CREATE strings below are built in field-initializer order
 * from the name fields above them, so each query field has to stay below the names it joins.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static DataBaseHelper instance;

    private static String DATABASE_NAME = "musicplayerdb";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, and
     * onUpgrade only acts when the new version is exactly 11.
     */
    private static int DATABASE_VERSION = 11;

    public String COLUMN_ID = "id";
    private String COLUMN_SONG_ID = "songid";
    private String COLUMN_URI = "uri";

    /**
     * Prefix of the per-server download tables: getCorrectTableName appends the server kind,
     * giving for kind 1 the name dnldsongsfromsrvr1, and the path methods pick up every table
     * whose name contains this prefix.
     */
    private String DOWNLOADED_SONGS_TABLE = "dnldsongsfromsrvr";

    /**
     * Stored for a playlist with no songs; addSongToPlaylist compares against it so the first id
     * is written without a leading separator.
     */
    private String EMPTY_AUDIO_ID_LIST = "";
    /**
     * Joins song ids in a playlist row, so ids 12, 7 and 30 are stored as "12-7-30"; split() takes
     * it as a regex, where "-" matches itself.
     */
    private String SONG_ID_LIST_SEPARATOR = "-";
    private String PLAYLIST_TABLE = "playlists";
    private String PLAYLIST_COLUMN_ID = "id";
    private String PLAYLIST_COLUMN_NAME = "name";
    private String PLAYLIST_COLUMN_AUDIO_ID_LIST = "audioidlist";

    /**
     * Backup rows are keyed by the track path; status and deferred status are integer codes copied
     * to and from the LocalTrack fields backupStatus and backupChangesStatus, and old_path holds
     * the track's earlier path.
     */
    private String BACKUP_TABLE = "backup";
    private String BACKUP_TRACK_PATH = "path";
    private String BACKUP_TRACK_STATUS = "status";
    private String BACKUP_DEFERRED_STATUS = "deferredstatus";
    private String BACKUP_OLD_PATH = "old_path";

    /**
     * A single text primary key, so inserting an id that is already present is rejected and the
     * existing row stays.
     */
    private String CACHE_RESTORE_DATA_TABLE = "cacherestore";
    private String CACHE_FILE_ID = "id";

    /**
     * Created with an autoincrement id, so each stored query gets a new, increasing row id.
     */
    private String SEARCH_HISTORY_TABLE = "srchhistory";
    private String SEARCH_QUERY_COLUMN = "search";

    /**
     * Joins several local copies of one downloaded song in a single uri cell, such as
     * "/a.mp3+++/b.mp3"; splitting uses the escaped regex "\\+\\+\\+" because "+" is a regex
     * quantifier.
     */
    private final String PATH_DELIMITER = "+++";

    private String TEXT_TYPE = "text";
    private String INTEGER_TYPE = "integer";
    private String COMMA_SEP = ", ";
    /**
     * The playlist id column carries no key or unique constraint; createPlaylist avoids a second
     * row for an id by updating first and inserting only when nothing matched.
     */
    private String PLAYLIST_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + PLAYLIST_TABLE + " (" +
            PLAYLIST_COLUMN_ID + " " + INTEGER_TYPE + COMMA_SEP + PLAYLIST_COLUMN_NAME + " " + TEXT_TYPE + COMMA_SEP + PLAYLIST_COLUMN_AUDIO_ID_LIST + " " + TEXT_TYPE + " )";

    /**
     * path is the primary key, so a second insert for the same path is rejected; deferredstatus
     * defaults to 0, which is the value saveBackupList leaves, since it writes only path and
     * status.
     */
    private String BACKUP_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + BACKUP_TABLE + " (" +
            BACKUP_TRACK_PATH + " primary key" + COMMA_SEP + BACKUP_TRACK_STATUS + " " + INTEGER_TYPE + COMMA_SEP +
            BACKUP_DEFERRED_STATUS + " " + INTEGER_TYPE + " DEFAULT 0 " + COMMA_SEP + BACKUP_OLD_PATH + " " + TEXT_TYPE + " )";

    private String CACHE_RESTORE_DATA_CREATE_QUERY = "CREATE TABLE IF NOT EXISTS " + CACHE_RESTORE_DATA_TABLE + " (" +
            CACHE_FILE_ID + " " + TEXT_TYPE + " primary key )";

    /**
     * Private so every caller goes through getInstance and shares one helper.
     */
    private DataBaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Returns the shared helper, building it with the given context only on the first call; the
     * contexts passed in later calls are ignored.
     */
    public static DataBaseHelper getInstance(final Context context) {
        if (instance != null) return instance;
        instance = new DataBaseHelper(context);
        return instance;
    }

    /**
     * Every method closes the database it took when it is done, while other threads may still use
     * the shared one: each caller holds a reference of its own, which its close gives back.
     */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        db.acquireReference();
        return db;
    }

    /**
     * Same reference counting as the writable getter. SQLiteOpenHelper normally hands back the
     * same writable database here, so the methods below that write through a handle from this
     * getter still change the file.
     */
    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    /**
     * Creates the four fixed tables; download tables are not made here but on demand in
     * saveDownloadedTrack, one per server kind.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(PLAYLIST_CREATE_QUERY);
        db.execSQL(BACKUP_CREATE_QUERY);

        db.execSQL(CACHE_RESTORE_DATA_CREATE_QUERY);

        db.execSQL("CREATE TABLE IF NOT EXISTS " + SEARCH_HISTORY_TABLE + " (id INTEGER PRIMARY KEY   AUTOINCREMENT" +
                COMMA_SEP + SEARCH_QUERY_COLUMN + " " + TEXT_TYPE + " )");
    }

    /**
     * Runs statements only for upgrades that end at version 11. Every statement is CREATE TABLE IF
     * NOT EXISTS, so tables that already exist keep their rows and only missing tables are added;
     * an upgrade to any other version changes nothing.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion < newVersion && newVersion == 11) {
            db.execSQL(BACKUP_CREATE_QUERY);
            db.execSQL(CACHE_RESTORE_DATA_CREATE_QUERY);
            db.execSQL("CREATE TABLE IF NOT EXISTS " + SEARCH_HISTORY_TABLE + " (id INTEGER PRIMARY KEY   AUTOINCREMENT" +
                    COMMA_SEP + SEARCH_QUERY_COLUMN + " " + TEXT_TYPE + " )");
            db.execSQL(PLAYLIST_CREATE_QUERY);
        }
    }

    /**
     * Deletes the row with the playlist's id and returns true when at least one row was removed,
     * false when no playlist had that id.
     */
    public boolean deletePlaylist(final Entity playlist) {
        boolean deleted;
        SQLiteDatabase db = getWritableDatabase();
        deleted = db.delete(PLAYLIST_TABLE, PLAYLIST_COLUMN_ID + "=?", new String[]{String.valueOf(playlist.getLongId())}) != 0;
        db.close();
        return deleted;
    }

    /**
     * Rewrites the name, and the same id, on the row that matches the entity's own id; returns
     * false when no row matched.
     */
    public boolean renamePlaylist(final Entity entity) {
        return updatePlaylist(entity, entity.getLongId());
    }

    /**
     * Moves the stored row from the playlist's current id to newId; the Playlist object passed in
     * is not changed here.
     */
    public void setNewPlaylistId(final Playlist playlist, final long newId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PLAYLIST_COLUMN_ID, newId);
        db.update(PLAYLIST_TABLE, values, PLAYLIST_COLUMN_ID + "=?", new String[]{String.valueOf(playlist.getLongId())});
        db.close();
    }

    /**
     * Writes the playlist as an upsert: the update runs first and the insert runs only when no row
     * had this id, so a call for an existing playlist replaces its name and whole song list.
     */
    public void createPlaylist(final Playlist playlist, final long[] songIds, final int flag) {
        SQLiteDatabase db = getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(PLAYLIST_COLUMN_ID, (int) playlist.getLongId());
        values.put(PLAYLIST_COLUMN_NAME, playlist.getName());
        // A null or empty array stores the empty list; otherwise {3, 9} becomes "3-9".
        values.put(PLAYLIST_COLUMN_AUDIO_ID_LIST, songIds == null || songIds.length == 0 ?
                EMPTY_AUDIO_ID_LIST : convertArrayToString(songIds));
        // update() returns the number of rows matched; 0 means no playlist with this id yet, so
        // the same values are inserted as a new row.
        int updatedRow = db.update(PLAYLIST_TABLE, values, PLAYLIST_COLUMN_ID + "=?", new String[]{String.valueOf(playlist.getLongId())});

        if (updatedRow == 0) {
            db.insert(PLAYLIST_TABLE, null, values);
        }

        db.close();
    }

    /**
     * Appends one song id to a playlist's stored list unless it is already there; any error is
     * printed and the list stays as it was, and the cursor and database are closed in every case.
     */
    public void addSongToPlaylist(final Entity entity, final Track songdata) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(PLAYLIST_TABLE, null, PLAYLIST_COLUMN_ID + " = " + String.valueOf(entity.getLongId()), null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String list = cursor.getString(cursor.getColumnIndex(PLAYLIST_COLUMN_AUDIO_ID_LIST));
                    if (!songIdListContains(list, songdata.getLongId())) {
                        // With the list "" and song 5 the result is "5"; with "5" and song 8 it is
                        // "5-8"; adding 5 again never reaches this line because of the check
                        // above.
                        list = list + (list.equals(EMPTY_AUDIO_ID_LIST) ? EMPTY_AUDIO_ID_LIST : SONG_ID_LIST_SEPARATOR) + songdata.getLongId();
                        updateSongIdList(db, entity.getLongId(), list);
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Removes one song id from the playlist's stored list and writes the shorter list back; when
     * no playlist row matches, nothing is written.
     */
    public void deleteSongFromPlaylist(final Entity playlist, final Track songData) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(PLAYLIST_TABLE, null, PLAYLIST_COLUMN_ID + "=?", new String[]{String.valueOf(playlist.getLongId())}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String list = cursor.getString(cursor.getColumnIndex(PLAYLIST_COLUMN_AUDIO_ID_LIST));

                    // deleteSongIdFromSongIdList throws when the id is absent or the list is
                    // empty; the exception lands in the catch below and the row stays unchanged.
                    list = deleteSongIdFromSongIdList(list, songData.getLongId());
                    updateSongIdList(db, playlist.getLongId(), list);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    /**
     * Turns the stored id list into Track objects taken from DataLoader's full song list, in
     * stored order, and pushes each one into the adapter when one is given. Ids with no matching
     * track are skipped, and on any error the tracks found so far are returned.
     */
    public ListHolder<Track> getSongListFromPlaylist(final Entity playlist, final ContentViewAdapter adapter) {
        ListHolder<Track> songList = new ListHolder<>();

        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(PLAYLIST_TABLE, null, PLAYLIST_COLUMN_ID + " = " + String.valueOf(playlist.getLongId()), null, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String songIdList = cursor.getString(cursor.getColumnIndex(PLAYLIST_COLUMN_AUDIO_ID_LIST));
                    // An empty list "" splits into one empty string, which the length check below
                    // skips, so an empty playlist yields an empty holder.
                    String[] ids = songIdList.split(SONG_ID_LIST_SEPARATOR);
                    DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();

                    for (String id : ids) {
                        // Scans the whole song list once per stored id and stops at the first
                        // match, so the cost grows with ids times songs.
                        for (Track songData : dataLoader.getFullSongList()) {
                            if (id.length() > 0 && Long.parseLong(id) == songData.getLongId()) {
                                songList.add(songData);
                                if (adapter != null) {
                                    adapter.addItem(songData);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }

        return songList;
    }

    /**
     * Builds one Playlist per row from its id and name only; the song lists are not loaded. An
     * empty table gives an empty holder, and an error part way through returns the playlists read
     * until then.
     */
    public ListHolder<Playlist> getAllPlaylistList() {
        ListHolder<Playlist> playlists = new ListHolder<>();
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;

        try {
            cursor = db.query(PLAYLIST_TABLE, null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int pid = cursor.getColumnIndex(PLAYLIST_COLUMN_ID);
                    int pname = cursor.getColumnIndex(PLAYLIST_COLUMN_NAME);
                    cursor.getColumnIndex(PLAYLIST_COLUMN_AUDIO_ID_LIST);

                    while (!cursor.isAfterLast()) {
                        long id = cursor.getLong(pid);
                        String name = cursor.getString(pname);
                        Playlist playlist = new Playlist(id, name);
                        playlists.add(playlist);
                        cursor.moveToNext();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return playlists;
    }

    /**
     * Asks MediaStore's external audio table for the row whose DATA path matches _path and returns
     * its _ID, or -1 when no row matches or the query fails. LIKE without wildcards compares ASCII
     * letters case-insensitively, and any "%" or "_" in the path acts as a wildcard.
     */
    private long getIdFromPath(final String _path) {
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        Cursor c = null;
        try {
            c = RingtoneApplication.getApplicationInstance().getContentResolver().query(
                    uri,
                    new String[]{MediaStore.Audio.Media._ID},
                    MediaStore.Audio.Media.DATA + " LIKE?",
                    new String[]{_path},
                    null, null);
            // A null cursor makes this call throw, which the catch below turns into the same -1.
            if (!c.moveToFirst()) {
                return -1;
            }
            return c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }

    /**
     * Swaps two 0-based positions in the stored id list: with "4-7-9" and positions 0 and 2 the
     * result is "9-7-4". An index out of range throws inside the try, and the list is left as it
     * was.
     */
    public void swapSongsInPlaylist(final Playlist playlist, final int num1, final int num2) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query(PLAYLIST_TABLE, null, PLAYLIST_COLUMN_ID + "=?", new String[]{String.valueOf(playlist.getLongId())}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String list = cursor.getString(cursor.getColumnIndex(PLAYLIST_COLUMN_AUDIO_ID_LIST));
                    String[] ids = list.split(SONG_ID_LIST_SEPARATOR);
                    String temp = ids[num1];
                    ids[num1] = ids[num2];
                    ids[num2] = temp;
                    updateSongIdList(db, playlist.getLongId(), convertArrayToString(ids));
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Records that a remote song was saved locally by inserting one row into its server's table,
     * creating that table first if needed. Every call adds a new row rather than merging into an
     * existing one; addNewDownloadedPath handles extra paths. Any exception rolls the transaction
     * back and reaches the caller.
     */
    public void saveDownloadedTrack(RemoteTrack song) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            // Picks the table from the song's server kind, so kinds 2 and 3 share one table.
            String tableName = getCorrectTableName(song.getServerKind());
            if (!isTableExists(db, tableName)) {
                db.execSQL(getDownloadedSongsTableCreateQuery(tableName));
            }

            ContentValues contentValues = new ContentValues();
            contentValues.put(COLUMN_SONG_ID, song.getStringId());
            contentValues.put(COLUMN_URI, String.valueOf(song.getLocalDownloadedUri()));

            db.insert(tableName, null, contentValues);

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Two text columns and no key, so the same song id may appear in more than one row.
     */
    private String getDownloadedSongsTableCreateQuery(final String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                COLUMN_SONG_ID + " " + TEXT_TYPE + COMMA_SEP + COLUMN_URI + " " + TEXT_TYPE +
                " )";
    }

    /**
     * Looks the name up in sqlite_master; any error is treated as if the table were missing.
     */
    private boolean isTableExists(final SQLiteDatabase db, final String tableName) {
        boolean isExists = false;
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
            if (cursor != null && cursor.getCount() > 0) {
                isExists = true;
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExists;
    }

    // server kinds 2 and 3 share one downloaded songs table
    private String getCorrectTableName(final int type) {
        // Kind 1 gives dnldsongsfromsrvr1, while kinds 2 and 3 both give dnldsongsfromsrvr3.
        return DOWNLOADED_SONGS_TABLE + (type == 2 ? 3 : type);
    }

    /**
     * Checks every stored download of the selected server against the file system, marks each
     * matching RemoteTrack as downloaded with a surviving path, and rewrites or deletes rows whose
     * entries have gone. Everything runs in one transaction, which is committed even when the
     * table is missing or an error was caught part way through.
     */
    void checkWebListForDownloadedTracks(final ListHolder<RemoteTrack> remoteTracks) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        // The table comes from the currently selected server, not from the tracks passed in, so
        // the list should belong to that server.
        String tableName = getCorrectTableName(MusicServersList.getInstance().getSelectedServer().getId());
        if (isTableExists(db, tableName)) {
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, null, null, null, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int songIdIndex = cursor.getColumnIndex(COLUMN_SONG_ID);
                        int uriIndex = cursor.getColumnIndex(COLUMN_URI);
                        while (!cursor.isAfterLast()) {
                            String songId = cursor.getString(songIdIndex);
                            String uris = cursor.getString(uriIndex);
                            String[] uriPaths = uris.split("\\+\\+\\+");
                            boolean updateCell = false;
                            // Runs parallel to uriPaths; a true entry means that path is left out
                            // when the cell is rebuilt.
                            boolean[] indexesToDelete = new boolean[uriPaths.length]; // indexes of paths to delete

                            for (int i = 0; i < uriPaths.length; i++) {
                                boolean uriDoesNotExist = false;
                                // From Android Q on, entries are content URIs checked through
                                // MediaStore.getDocumentUri, where null means the file is gone; on
                                // older versions entries are file paths checked with File.exists.
                                if (Utils.isHigherThenQApi()) {
                                    try {
                                        if (MediaStore.getDocumentUri(RingtoneApplication.getApplicationInstance(), Uri.parse(uriPaths[i])) == null) {
                                            indexesToDelete[i] = true;
                                            updateCell = true;
                                            continue;
                                        }
                                    } catch (final SecurityException se) {
                                        se.printStackTrace();
                                        Cursor fileCursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(Uri.parse(uriPaths[i]), null, null, null);
                                        if (fileCursor != null) {
                                            uriDoesNotExist = fileCursor.getCount() <= 0;
                                            fileCursor.close();
                                        } else {
                                            continue;
                                        }
                                    } catch (final Exception e) {
                                        e.printStackTrace();
                                        indexesToDelete[i] = true;
                                        updateCell = true;
                                        continue;
                                    }
                                } else if (!new File(uriPaths[i]).exists()) {
                                    indexesToDelete[i] = true;
                                    updateCell = true;
                                    continue;
                                }

                                // Each surviving path is written to the track with the same string
                                // id, so when a song has several surviving copies the last one in
                                // the cell is the one the track keeps.
                                if (!uriDoesNotExist) {
                                    for (RemoteTrack songData : remoteTracks) {
                                        if (songData.getStringId().equals(songId)) {
                                            songData.setLocalDownloadedUri(uriPaths[i]);
                                            songData.downloadStatus = 2;
                                            break;
                                        }
                                    }
                                } else {
                                    indexesToDelete[i] = true;
                                    updateCell = true;
                                }
                            }
                            // The cell is rebuilt only when something was marked: "a+++b+++c" with
                            // b missing becomes "a+++c", and when every entry is missing the row
                            // is deleted.
                            if (updateCell) {
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < uriPaths.length; i++) {
                                    if (!indexesToDelete[i]) {
                                        if (stringBuilder.length() > 0) {
                                            stringBuilder.append(PATH_DELIMITER);
                                        }
                                        stringBuilder.append(uriPaths[i]);
                                    }
                                }
                                if (stringBuilder.length() > 0) {
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(COLUMN_URI, stringBuilder.toString());
                                    db.update(tableName, contentValues, COLUMN_SONG_ID + "=?", new String[]{songId});
                                } else {
                                    db.delete(tableName, COLUMN_SONG_ID + "=?", new String[]{songId});
                                }
                            }
                            cursor.moveToNext();
                        }
                    }
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // The commit is reached whether or not the table existed and whether or not the loop above
        // caught an error.
        try {
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Deletes download rows of the selected server that share no path with any of the given local
     * tracks. Rows are collected in a read pass, then removed in a second transaction. Returns
     * false only when the database is locked or corrupt; any other error is printed and still
     * returns true.
     */
    public boolean refreshDownloadedTable(final ListHolder<LocalTrack> localTracks) {
        SQLiteDatabase db = null;
        final ArrayList<String> uriList = new ArrayList<>();
        try {
            db = getReadableDatabase();
            String tableName;
            // Marking this first transaction successful in finally means the read pass never rolls
            // back, even when the lookup throws.
            try {
                db.beginTransaction();
                tableName = getCorrectTableName(MusicServersList.getInstance().getSelectedServer().getId());
                if (isTableExists(db, tableName)) {
                    Cursor cursor = null;
                    try {
                        cursor = db.query(tableName, null, null, null, null, null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                int uriIndex = cursor.getColumnIndex(COLUMN_URI);
                                while (!cursor.isAfterLast()) {
                                    String uri = cursor.getString(uriIndex);
                                    // uriExists is true when no local track matches any of the
                                    // stored "+++"-joined entries; only such rows are collected
                                    // for deletion.
                                    boolean uriExists = true;
                                    List<String> storedPaths = Arrays.asList(uri.split("\\+\\+\\+"));
                                    for (LocalTrack localTrack : localTracks) {
                                        // Compares whole entries, not substrings, so a local URI
                                        // must equal one stored entry exactly to keep the row.
                                        if (storedPaths.contains(localTrack.getDirectUri())) {
                                            uriExists = false;
                                            break;
                                        }
                                    }
                                    if (uriExists) {
                                        uriList.add(uri);
                                    }
                                    cursor.moveToNext();
                                }
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            } finally {
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            // uriList can only be filled when the table existed, so tableName always names a real
            // table here.
            int length = uriList.size();
            if (length > 0) {
                try {
                    db = getWritableDatabase();
                    db.beginTransaction();
                    for (String uri : uriList) {
                        // Matches the full cell text collected above, so every row with that exact
                        // text is removed, whatever its song id.
                        db.delete(tableName, COLUMN_URI + "=?", new String[]{uri});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
        } catch (final SQLiteDatabaseLockedException | SQLiteDatabaseCorruptException e) {
            e.printStackTrace();
            return false;
        } catch (final Exception e) {
            e.printStackTrace();
            return true;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return true;
    }

    /**
     * Strips a removed local file from the download tables of every server. A single track (KIND 3
     * or 5) is handled directly; any other entity is expanded through DataLoader into its local
     * songs, and each song is handled in turn. All edits share one transaction, so an exception
     * during removal rolls them all back and reaches the caller.
     */
    public void removeFromDownloadedTable(final Entity entity) {
        final SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        final ArrayList<String> tableNames = new ArrayList<>();
        final ListHolder<? extends Track> selectedTracks;
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int tableNameIndex = c.getColumnIndex("name");
                    while (!c.isAfterLast()) {
                        String tName = c.getString(tableNameIndex);
                        // contains() picks up every table whose name includes the prefix,
                        // including those for other servers.
                        if (tName.contains(DOWNLOADED_SONGS_TABLE)) {
                            tableNames.add(tName);
                        }
                        c.moveToNext();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            int length = tableNames.size();
            if (length > 0) {
                // Entities of KIND 3 or 5 are cast to Track and handled one by one; other kinds
                // are looked up as song lists.
                if (entity.KIND == 3 || entity.KIND == 5) {
                    removeTrackFromDownloadedTable(db, (Track) entity, tableNames);
                } else {
                    selectedTracks = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getCurrentSongListLocal(entity);
                    removeTracksFromDownloadedTable(db, selectedTracks, tableNames);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private void removeTracksFromDownloadedTable(final SQLiteDatabase db, final ListHolder<? extends Track> tracks,
                                                 final ArrayList<String> tableNames) {
        for (Track track : tracks) {
            removeTrackFromDownloadedTable(db, track, tableNames);
        }
    }

    /**
     * For each table, takes the first row whose cell contains the track's id (Android Q and above)
     * or its path, keeps only the other entries that still resolve, and rewrites the row or
     * deletes it when none are left. The last kept entry across all tables then becomes the
     * downloaded URI of the matching in-memory RemoteTrack.
     */
    private void removeTrackFromDownloadedTable(final SQLiteDatabase db, final Track track, final ArrayList<String> tableNames) {
        String removedTrackDownloadedUri = null;
        for (String tableName : tableNames) {

            // "%" on both sides makes this a substring match on the id or path, and only the first
            // matching row of each table is handled.
            Cursor cursor = db.query(tableName, null, COLUMN_URI + " LIKE ?",
                    new String[]{"%" + (Utils.isHigherThenQApi() ? track.getLongId() : track.getPath()) + "%"}, null, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {

                    String songId = cursor.getString(cursor.getColumnIndex(COLUMN_SONG_ID));
                    String uris = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
                    String[] urisPathArray = uris.split("\\+\\+\\+");

                    StringBuilder newUris = new StringBuilder();
                    for (String uri : urisPathArray) {
                        // The entry equal to the removed track's direct URI is always dropped;
                        // every other entry is kept only if it still resolves, using the same
                        // checks as checkWebListForDownloadedTracks.
                        if (!uri.equals(track.getDirectUri())) {
                            if (Utils.isHigherThenQApi()) {
                                try {
                                    if (MediaStore.getDocumentUri(RingtoneApplication.getApplicationInstance(), Uri.parse(uri)) != null) {
                                        if (newUris.length() > 0) {
                                            newUris.append(PATH_DELIMITER);
                                        }
                                        newUris.append(uri);
                                        removedTrackDownloadedUri = uri;
                                    }
                                } catch (final SecurityException se) {
                                    se.printStackTrace();
                                    Cursor fileCursor = RingtoneApplication.getApplicationInstance().getContentResolver().query(Uri.parse(uri), null, null, null);
                                    if (fileCursor != null) {
                                        if (fileCursor.getCount() > 0) {
                                            if (newUris.length() > 0) {
                                                newUris.append(PATH_DELIMITER);
                                            }
                                            newUris.append(uri);
                                            removedTrackDownloadedUri = uri;
                                        }
                                        fileCursor.close();
                                    }
                                } catch (final Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (new File(uri).exists()) {
                                    if (newUris.length() > 0) {
                                        newUris.append(PATH_DELIMITER);
                                    }
                                    newUris.append(uri);
                                    removedTrackDownloadedUri = uri;
                                }
                            }
                        }
                    }

                    if (newUris.length() > 0) {
                        ContentValues values = new ContentValues();
                        values.put(COLUMN_URI, newUris.toString());
                        db.update(tableName, values, COLUMN_SONG_ID + "=?", new String[]{songId});
                    } else {
                        db.delete(tableName, COLUMN_SONG_ID + "=?", new String[]{songId});
                    }

                    cursor.close();

                }

            }

        }

        // A KIND 5 track is itself remote: with no surviving copy it gets status 5 and a null URI,
        // otherwise it points at the surviving copy.
        if (track.KIND == 5) {
            RemoteTrack remoteTrack = (RemoteTrack) track;
            if (removedTrackDownloadedUri == null) {
                remoteTrack.downloadStatus = 5;
                remoteTrack.setLocalDownloadedUri(null);
            } else {
                remoteTrack.setLocalDownloadedUri(removedTrackDownloadedUri);
            }
        } else if (track.KIND == 3) {

            // A KIND 3 track is local, so the first web-list track whose downloaded URI equals
            // this track's URI (Android Q and above) or path is updated instead.
            ListHolder<RemoteTrack> songWebList = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSongWebList();
            if (songWebList != null && songWebList.size() > 0) {
                for (RemoteTrack remoteTrack : songWebList) {
                    if (remoteTrack.getLocalDownloadedUri() != null && remoteTrack.getLocalDownloadedUri().equals(Utils.isHigherThenQApi() ?
                            Utils.getUri(track.getLongId()) : track.getPath())) {
                        if (removedTrackDownloadedUri != null) {
                            remoteTrack.setLocalDownloadedUri(removedTrackDownloadedUri);
                        } else {
                            remoteTrack.setLocalDownloadedUri(null);
                            remoteTrack.downloadStatus = 5;
                        }
                        break;
                    }
                }
            }

        }

    }

    /**
     * Writes a new id list for one playlist through the caller's open handle and leaves closing
     * that handle to the caller.
     */
    private void updateSongIdList(final SQLiteDatabase db, final long playlistId, final String list) {
        final ContentValues cv = new ContentValues();
        cv.put(PLAYLIST_COLUMN_AUDIO_ID_LIST, list);
        db.update(PLAYLIST_TABLE, cv, PLAYLIST_COLUMN_ID + " = " + String.valueOf(playlistId), null);
    }

    /**
     * Writes the entity's id and name onto the row found by playlistId; returns true when at least
     * one row changed.
     */
    private boolean updatePlaylist(final Entity playlist, final long playlistId) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(PLAYLIST_COLUMN_ID, playlist.getLongId());
        values.put(PLAYLIST_COLUMN_NAME, playlist.getName());
        int updated = db.update(PLAYLIST_TABLE, values, PLAYLIST_COLUMN_ID + "=?", new String[]{String.valueOf(playlistId)});
        db.close();
        return updated > 0;
    }

    /**
     * Builds a list one entry shorter without the given id: "3-8-5" minus 8 gives "3-5". The id
     * must appear exactly once; an absent id or the empty list "" makes this throw, and callers
     * catch it.
     */
    private String deleteSongIdFromSongIdList(final String songIdList, final long songId) {
        String[] ids = songIdList.split(SONG_ID_LIST_SEPARATOR);
        String[] idsTemp = new String[ids.length - 1];
        int j = 0;
        for (String id : ids) {
            if (!(Long.parseLong(id) == songId)) {
                idsTemp[j] = id;
                j++;
            }
        }
        return convertArrayToString(idsTemp);
    }

    /**
     * Joins with "-": {"9", "7"} gives "9-7", and an empty array gives "".
     */
    private String convertArrayToString(final String[] array) {
        final StringBuilder str = new StringBuilder(EMPTY_AUDIO_ID_LIST);
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                str.append(array[i]);
            } else {
                str.append(SONG_ID_LIST_SEPARATOR).append(array[i]);
            }
        }
        return str.toString();
    }

    /**
     * Same joining for numeric ids: {3, 9} gives "3-9".
     */
    private String convertArrayToString(final long[] array) {
        final StringBuilder str = new StringBuilder(EMPTY_AUDIO_ID_LIST);
        for (int i = 0; i < array.length; i++) {
            if (i == 0) {
                str.append(array[i]);
            } else {
                str.append(SONG_ID_LIST_SEPARATOR).append(array[i]);
            }
        }
        return str.toString();
    }

    /**
     * Empty pieces are skipped, so "" contains nothing; a piece that is not a number makes
     * parseLong throw, which the caller catches.
     */
    private boolean songIdListContains(final String ids, final long id) {
        for (String s : ids.split(SONG_ID_LIST_SEPARATOR)) {
            if (s != null) {
                if (s.length() > 0) {
                    if (Long.parseLong(s) == id) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * After a file moves, replaces oldPath with newPath in the first row of each download table
     * whose cell contains it, keeping entry order: "/a+++/b" with "/a" to "/c" becomes "/c+++/b".
     * The first web-list track that points at oldPath is moved too, and everything commits in one
     * transaction.
     */
    public void changeDownloadedPath(final String oldPath, final String newPath) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        final ArrayList<String> tableNames = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int tableNameIndex = c.getColumnIndex("name");
                    while (!c.isAfterLast()) {
                        String tName = c.getString(tableNameIndex);
                        if (tName.contains(DOWNLOADED_SONGS_TABLE)) {
                            tableNames.add(tName);
                        }
                        c.moveToNext();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            int length = tableNames.size();
            if (length > 0) {

                for (String tableName : tableNames) {

                    Cursor cursor = db.query(tableName, null, COLUMN_URI + " LIKE ?", new String[]{"%" + oldPath + "%"}, null, null, null);

                    if (cursor != null) {

                        if (cursor.moveToFirst()) {

                            String songId = cursor.getString(cursor.getColumnIndex(COLUMN_SONG_ID));

                            String uris = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
                            String[] urisPathArray = uris.split("\\+\\+\\+");
                            StringBuilder newUris = new StringBuilder();
                            for (String uri : urisPathArray) {
                                // LIKE only finds the row; the replacement needs an exact match on
                                // the whole entry, so only entries equal to oldPath change.
                                if (!uri.equals(oldPath)) {
                                    if (newUris.length() > 0) {
                                        newUris.append(PATH_DELIMITER);
                                    }
                                    newUris.append(uri);
                                } else {
                                    if (newUris.length() > 0) {
                                        newUris.append(PATH_DELIMITER);
                                    }
                                    newUris.append(newPath);
                                }
                            }
                            ContentValues values = new ContentValues();
                            values.put(COLUMN_URI, newUris.toString());
                            db.update(tableName, values, COLUMN_SONG_ID + "=?", new String[]{songId});
                            cursor.close();
                        }

                    }

                }

            }
            // The in-memory update runs even when no download tables exist.
            ListHolder<RemoteTrack> songWebList = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSongWebList();
            if (songWebList != null && songWebList.size() > 0) {
                for (RemoteTrack remoteTrack : songWebList) {
                    if (remoteTrack.getLocalDownloadedUri() != null && remoteTrack.getLocalDownloadedUri().equals(oldPath)) {
                        remoteTrack.setLocalDownloadedUri(newPath);
                        break;
                    }
                }
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * After a file is copied, adds newPath to the first row of each download table whose cell
     * contains oldPath, keeping the old entry: "/a" becomes "/a+++/c". Unlike
     * changeDownloadedPath, in-memory tracks are not touched.
     */
    public void addNewDownloadedPath(final String oldPath, final String newPath) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        final ArrayList<String> tableNames = new ArrayList<>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
            if (c != null) {
                if (c.moveToFirst()) {
                    int tableNameIndex = c.getColumnIndex("name");
                    while (!c.isAfterLast()) {
                        String tName = c.getString(tableNameIndex);
                        if (tName.contains(DOWNLOADED_SONGS_TABLE)) {
                            tableNames.add(tName);
                        }
                        c.moveToNext();
                    }
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }

        try {
            int length = tableNames.size();
            if (length > 0) {

                for (String tableName : tableNames) {

                    Cursor cursor = db.query(tableName, null, COLUMN_URI + " LIKE ?", new String[]{"%" + oldPath + "%"}, null, null, null);

                    if (cursor != null) {

                        if (cursor.moveToFirst()) {

                            String songId = cursor.getString(cursor.getColumnIndex(COLUMN_SONG_ID));

                            String uris = cursor.getString(cursor.getColumnIndex(COLUMN_URI));
                            String[] urisPathArray = uris.split("\\+\\+\\+");
                            StringBuilder newUris = new StringBuilder();
                            for (String uri : urisPathArray) {
                                if (newUris.length() > 0) {
                                    newUris.append(PATH_DELIMITER);
                                }
                                newUris.append(uri);
                            }

                            newUris.append(PATH_DELIMITER).append(newPath);

                            ContentValues values = new ContentValues();
                            values.put(COLUMN_URI, newUris.toString());
                            db.update(tableName, values, COLUMN_SONG_ID + "=?", new String[]{songId});
                            cursor.close();
                        }

                    }

                }

            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }

    }

    /**
     * Copies each backup row's status, deferred status and old path onto the LocalTrack with the
     * same path and asks BackUpHelper to run tracks with pending deferred changes or status 3.
     * Rows with no matching track are kept and passed on by path only when the deferred status is
     * 2; all others are deleted. Nothing at all happens, including the new-track step below, when
     * the backup table has no rows.
     */
    void initBackupStatus(final ListHolder<LocalTrack> trackList) {
        SQLiteDatabase db = getReadableDatabase();

        Cursor cursor = db.query(BACKUP_TABLE, null, null, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int pathColIndex = cursor.getColumnIndex(BACKUP_TRACK_PATH);
                    int statusColumnIndex = cursor.getColumnIndex(BACKUP_TRACK_STATUS);
                    int statusChangesColIndex = cursor.getColumnIndex(BACKUP_DEFERRED_STATUS);
                    int oldPathColIndex = cursor.getColumnIndex(BACKUP_OLD_PATH);
                    String path = cursor.getString(pathColIndex);
                    int statusResult = cursor.getInt(statusColumnIndex);
                    int statusChangesResult = cursor.getInt(statusChangesColIndex);
                    String oldPathResult = cursor.getString(oldPathColIndex);
                    boolean found = false;
                    for (LocalTrack currentLocalTrack : trackList) {
                        if (currentLocalTrack.getPath().equals(path)) {
                            found = true;
                            currentLocalTrack.backupStatus = statusResult;
                            currentLocalTrack.backupChangesStatus = statusChangesResult;
                            currentLocalTrack.oldPath = oldPathResult;

                            // Pending deferred changes take precedence, and status 3 on its own
                            // also starts an auto backup.
                            if (currentLocalTrack.backupChangesStatus > 0) {
                                BackUpHelper.getInstance().initAutoBackupIfNeeded(currentLocalTrack, false);
                            } else if (currentLocalTrack.backupStatus == 3) {
                                BackUpHelper.getInstance().initAutoBackupIfNeeded(currentLocalTrack, false);
                            }
                            break;
                        }
                    }
                    if (!found) {
                        if (statusChangesResult == 2) {
                            BackUpHelper.getInstance().initAutoBackupIfNeeded(statusChangesResult, path);
                        } else {
                            db.delete(BACKUP_TABLE, BACKUP_TRACK_PATH + "=?", new String[]{path});
                        }
                    }
                    cursor.moveToNext();
                }
                cursor.close();

                // When new tracks are backed up automatically, each track still at -1, the value
                // saveBackupList also skips, is given status 3 with deferred status 1, stored and
                // queued.
                if (BackUpHelper.getInstance().isAutoBackupNewTracks()) {

                    for (LocalTrack localTrack : trackList) {

                        if (localTrack.backupStatus == -1) {
                            localTrack.backupStatus = 3;
                            localTrack.backupChangesStatus = 1;

                            ContentValues values = new ContentValues();

                            values.put(BACKUP_TRACK_PATH, localTrack.getPath());
                            values.put(BACKUP_TRACK_STATUS, localTrack.backupStatus);
                            values.put(BACKUP_DEFERRED_STATUS, localTrack.backupChangesStatus);
                            values.putNull(BACKUP_OLD_PATH);

                            try {
                                db.insert(BACKUP_TABLE, null, values);
                            } catch (final Exception e) {
                                e.printStackTrace();
                            }

                            BackUpHelper.getInstance().initAutoBackupIfNeeded(localTrack, false);

                        }
                    }
                }
            }
        }
        db.close();
    }

    /**
     * Replaces the whole backup table with the path and status of every track whose status is not
     * -1. Deferred status falls back to the column default 0 and old_path to null, so those values
     * are lost. A null list leaves the table untouched, and a repeated path is rejected by the
     * primary key.
     */
    public void saveBackupList(final ListHolder<LocalTrack> localTracks) {
        if (localTracks == null) return;
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL("delete from " + BACKUP_TABLE);
        for (LocalTrack localTrack : localTracks) {
            if (localTrack.backupStatus == -1) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(BACKUP_TRACK_PATH, localTrack.getPath());
            values.put(BACKUP_TRACK_STATUS, localTrack.backupStatus);
            db.insert(BACKUP_TABLE, null, values);
        }
        db.close();
    }

    /**
     * Returns every cached id, or null rather than an empty list when the table is empty, so
     * callers must check for null.
     */
    public ArrayList<String> getCachedRestoredData() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(CACHE_RESTORE_DATA_TABLE, null, null, null, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                ArrayList<String> list = new ArrayList<>();
                int idIndex = cursor.getColumnIndex(CACHE_FILE_ID);
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(idIndex);
                    list.add(id);
                    cursor.moveToNext();
                }
                cursor.close();
                db.close();
                return list;
            }
        }

        db.close();
        return null;
    }

    /**
     * Inserts each id separately, without a transaction; an id that is already stored is rejected
     * by the primary key while the rest are still added.
     */
    public void createCachedRestoreData(final List<String> list) {
        SQLiteDatabase db = getWritableDatabase();
        for (String s : list) {
            ContentValues values = new ContentValues();
            values.put(CACHE_FILE_ID, s);
            try {
                db.insert(CACHE_RESTORE_DATA_TABLE, null, values);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        db.close();
    }

    /**
     * Deletes the cached row for one id; an error is printed and the handle is still closed.
     */
    public void removeRowFromCachedRestoreData(final String id) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(CACHE_RESTORE_DATA_TABLE, CACHE_FILE_ID + "=?", new String[]{id});
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Empties the restore cache.
     */
    public void removeRowsFromCachedRestoreData() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("delete from " + CACHE_RESTORE_DATA_TABLE);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Merges the track with its stored row, found under oldPath if set, else under the current
     * path, then stores it under the current path and deletes the row under track.oldPath. With a
     * row found, status becomes 3; the larger deferred status wins, except a track value of 1
     * always wins (stored 2, track 1 gives 1; stored 2, track 0 gives 2, copied back to the
     * track). A non-empty stored old path replaces the track's.
     */
    public void updateBackupStatusAndPath(final LocalTrack track) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + BACKUP_TABLE + " WHERE " +
                    BACKUP_TRACK_PATH + " =?", new String[]{track.oldPath == null ? track.getPath() : track.oldPath});

            int statusChangesResult = track.backupChangesStatus;
            String oldPathResult = track.oldPath;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    statusChangesResult = cursor.getInt(cursor.getColumnIndex(BACKUP_DEFERRED_STATUS));
                    oldPathResult = cursor.getString(cursor.getColumnIndex(BACKUP_OLD_PATH));
                    track.backupStatus = 3;

                    if (track.backupChangesStatus > statusChangesResult || track.backupChangesStatus == 1) {
                        statusChangesResult = track.backupChangesStatus;
                    } else {
                        track.backupChangesStatus = statusChangesResult;
                    }

                    if (oldPathResult != null && !oldPathResult.isEmpty()) {
                        track.oldPath = oldPathResult;
                    } else {
                        oldPathResult = track.oldPath;
                    }
                    cursor.close();
                }
            }

            ContentValues values = new ContentValues();
            values.put(BACKUP_TRACK_PATH, track.getPath());
            values.put(BACKUP_TRACK_STATUS, track.backupStatus);
            values.put(BACKUP_DEFERRED_STATUS, statusChangesResult);
            values.put(BACKUP_OLD_PATH, oldPathResult);

            long updatedRow = db.update(BACKUP_TABLE, values, BACKUP_TRACK_PATH + "=?", new String[]{track.getPath()});

            if (updatedRow <= 0) {
                db.insert(BACKUP_TABLE, null, values);
            }

            // track.oldPath is read after the merge above, so this may delete the row under the
            // stored old path rather than the one the caller set.
            if (track.oldPath != null) {
                db.delete(BACKUP_TABLE, BACKUP_TRACK_PATH + "=?", new String[]{track.oldPath});
            }

        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Writes status, deferred status and old path onto the row for the track's current path; when
     * no row exists, the path is added and the same values are inserted.
     */
    public void updateBackupTrack(final LocalTrack track) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(BACKUP_TRACK_STATUS, track.backupStatus);
        values.put(BACKUP_DEFERRED_STATUS, track.backupChangesStatus);
        if (track.oldPath == null) {
            values.putNull(BACKUP_OLD_PATH);
        } else {
            values.put(BACKUP_OLD_PATH, track.oldPath);
        }
        long updatedRow = db.update(BACKUP_TABLE, values, BACKUP_TRACK_PATH + "=?", new String[]{track.getPath()});
        if (updatedRow == 0) {
            values.put(BACKUP_TRACK_PATH, track.getPath());
            db.insert(BACKUP_TABLE, null, values);
        }
        db.close();
    }

    /**
     * A plain insert: when a row for this path already exists, the primary key rejects the new one
     * and the stored row keeps its old values.
     */
    public void saveBackupTrack(final LocalTrack track) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(BACKUP_TRACK_STATUS, track.backupStatus);
            values.put(BACKUP_TRACK_PATH, track.getPath());
            values.put(BACKUP_DEFERRED_STATUS, track.backupChangesStatus);
            if (track.oldPath == null) {
                values.putNull(BACKUP_OLD_PATH);
            } else {
                values.put(BACKUP_OLD_PATH, track.oldPath);
            }
            db.insert(BACKUP_TABLE, null, values);
        } catch (final Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the backup row for the path whatever its statuses, so a later initBackupStatus no
     * longer sees any pending work for it.
     */
    public void removeRowFromDeferredWork(final String path) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(BACKUP_TABLE, BACKUP_TRACK_PATH + "=?", new String[]{path});
        db.close();
    }
}
