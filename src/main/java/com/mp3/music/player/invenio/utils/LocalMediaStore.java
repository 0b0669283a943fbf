/*
 * Keeps one SQLite helper over the app's track table and mirrors file changes made by the app into
 * it: deleting tracks by path, retitling a track, and moving every track of an artist or album to
 * a new id and name. The table, its column names and the reading side come from
 * AbstractLocalMediaStore. This class supplies the database name and version, the upgrade step,
 * and the way folder counts become Folder objects.
 */
package com.mp3.music.player.invenio.utils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Folder;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.AbstractLocalMediaStore;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's own cache of the device's audio files, which the native scanner fills where it is
 * available.
 */
public class LocalMediaStore extends AbstractLocalMediaStore {
    private static final String DATABASE_NAME = "localmediastore";
    private static final int DATABASE_VERSION = 1;
    private static LocalMediaStore instance;

    /**
     * Private, so getInstance is the only way in; the application instance serves as the context.
     */
    private LocalMediaStore() {
        super(RingtoneApplication.getApplicationInstance(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized LocalMediaStore getInstance() {
        if (instance == null)
            instance = new LocalMediaStore();
        return instance;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the cached table and recreates it empty, so every cached row is
        // lost rather than migrated.
        db.execSQL("DROP TABLE IF EXISTS " + TRACK_LIST);
        onCreate(db);
    }

    @Override
    protected void fillFolderList(HashMap<String, Integer> folderListTemp, ListHolder folderList) {
        // Each key is a folder path and each value its track count: {"/Music": 12} gives one
        // Folder with itemCount 12. HashMap order is not kept, so folders come out in no fixed
        // order.
        for (Map.Entry<String, Integer> pair : folderListTemp.entrySet()) {
            Folder folder = new Folder(pair.getKey());
            folder.itemCount = pair.getValue();
            folderList.add(folder);
        }
    }

    public void deleteTracks(ListHolder<Track> tracks) {
        if (tracks == null)
            return;
        SQLiteDatabase db = getWritableDatabase();
        // Rows are matched on the DATA column by the track's path, with one delete per track. A
        // path that has no row deletes nothing.
        for (Track track : tracks)
            db.delete(TRACK_LIST, DATA + "=?", new String[]{track.getPath()});
    }

    public void renameTrack(String path, String newTitle) {
        ContentValues values = new ContentValues();
        values.put(TITLE, newTitle);
        getWritableDatabase().update(TRACK_LIST, values, DATA + "=?", new String[]{path});
    }

    public void renameArtist(long oldId, long newId, String name) {
        ContentValues values = new ContentValues();
        values.put(ARTIST, name);
        values.put(ARTIST_ID, newId);
        // Every row with the old artist id takes the new id and name: oldId 5 and newId 9 move all
        // of artist 5's tracks to 9. An oldId with no rows changes nothing, and renameAlbum works
        // the same way on the album columns.
        getWritableDatabase().update(TRACK_LIST, values, ARTIST_ID + "=?", new String[]{String.valueOf(oldId)});
    }

    public void renameAlbum(long oldId, long newId, String name) {
        ContentValues values = new ContentValues();
        values.put(ALBUM, name);
        values.put(ALBUM_ID, newId);
        getWritableDatabase().update(TRACK_LIST, values, ALBUM_ID + "=?", new String[]{String.valueOf(oldId)});
    }
}
