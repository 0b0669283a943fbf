/*
 * Stand-in for Android's media provider (authority "media"), which the Robolectric host lacks.
 * It indexes the audio files on the emulated shared storage in SQLite, with the title, artist,
 * album and duration read from each file's own tags, and answers the queries, inserts, updates
 * and deletes made on MediaStore.Audio.Media, MediaStore.Files and the audio playlists and their
 * members. Reads of the audio table re-scan the storage first, as the system scanner keeps it
 * current.
 * The host part registers it; the app's manifest doesn't name it.
 */
package hostmedia;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaStoreProvider extends ContentProvider {
    private static final int AUDIO = 1, AUDIO_ID = 2, FILES = 3, FILES_ID = 4, PLAYLISTS = 5,
            PLAYLISTS_ID = 6, MEMBERS = 7, MEMBERS_ID = 8, ALBUMART = 9;
    private static final String[] AUDIO_EXTENSIONS = {".mp3", ".m4a", ".aac", ".flac", ".ogg", ".wav", ".wma", ".amr", ".opus"};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final Map<String, String> MEMBER_COLUMNS = new HashMap<>();

    static {
        for (String volume : new String[]{"external", "internal", "external_primary"}) {
            MATCHER.addURI("media", volume + "/audio/media", AUDIO);
            MATCHER.addURI("media", volume + "/audio/media/#", AUDIO_ID);
            MATCHER.addURI("media", volume + "/file", FILES);
            MATCHER.addURI("media", volume + "/file/#", FILES_ID);
            MATCHER.addURI("media", volume + "/audio/playlists", PLAYLISTS);
            MATCHER.addURI("media", volume + "/audio/playlists/#", PLAYLISTS_ID);
            MATCHER.addURI("media", volume + "/audio/playlists/#/members", MEMBERS);
            MATCHER.addURI("media", volume + "/audio/playlists/#/members/#", MEMBERS_ID);
            // Albums, artists and genres URIs have no match here, so queries on them give null,
            // where the system provider serves those tables.
            MATCHER.addURI("media", volume + "/audio/albumart/#", ALBUMART);
        }
        for (String column : new String[]{"title", "_data", "_display_name", "artist", "artist_id", "album",
                "album_id", "duration", "mime_type", "_size", "is_music", "is_ringtone", "is_alarm", "is_notification"})
            MEMBER_COLUMNS.put(column, "files." + column + " AS " + column);
        MEMBER_COLUMNS.put("_id", "members._id AS _id");
        MEMBER_COLUMNS.put("audio_id", "members.audio_id AS audio_id");
        MEMBER_COLUMNS.put("playlist_id", "members.playlist_id AS playlist_id");
        MEMBER_COLUMNS.put("play_order", "members.play_order AS play_order");
    }

    private SQLiteOpenHelper database;

    @Override
    public boolean onCreate() {
        database = new SQLiteOpenHelper(getContext(), "host_media_store.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE, title TEXT,"
                        + " _display_name TEXT, artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER,"
                        + " duration INTEGER, mime_type TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER,"
                        + " is_music INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                        + " is_notification INTEGER DEFAULT 0, is_pending INTEGER DEFAULT 0, relative_path TEXT,"
                        + " volume_name TEXT DEFAULT 'external_primary')");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT,"
                        + " date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE members (_id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER,"
                        + " audio_id INTEGER, play_order INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Adds the audio files on the shared storage that the index lacks, drops the vanished ones. */
    public synchronized void scan() {
        SQLiteDatabase db = database.getWritableDatabase();
        Set<String> known = new HashSet<>();
        try (Cursor cursor = db.query("files", new String[]{"_id", "_data"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                if (new File(cursor.getString(1)).exists())
                    known.add(cursor.getString(1));
                else
                    db.delete("files", "_id=?", new String[]{cursor.getString(0)});
            }
        }
        scanFolder(db, Environment.getExternalStorageDirectory(), known);
    }

    private void scanFolder(SQLiteDatabase db, File folder, Set<String> known) {
        File[] children = folder.listFiles();
        if (children == null)
            return;
        for (File child : children) {
            if (child.isDirectory())
                scanFolder(db, child, known);
            else if (isAudio(child.getName()) && !known.contains(child.getPath()))
                db.insert("files", null, describe(child, new ContentValues()));
        }
    }

    static boolean isAudio(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String extension : AUDIO_EXTENSIONS) {
            if (lower.endsWith(extension))
                return true;
        }
        return false;
    }

    /** Fills in what the values leave out: the file's tags, duration, size, kind and ids. */
    public static ContentValues describe(File file, ContentValues values) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String title = null, artist = null, album = null;
        Long duration = null;
        try {
            AudioFile audio = AudioFileIO.read(file);
            Tag tag = audio.getTag();
            if (tag != null) {
                title = emptyToNull(tag.getFirst(FieldKey.TITLE));
                artist = emptyToNull(tag.getFirst(FieldKey.ARTIST));
                album = emptyToNull(tag.getFirst(FieldKey.ALBUM));
            }
            duration = Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000);
        } catch (Exception | NoClassDefFoundError e) {
            // a file whose tags can't be read is listed by its name, with no duration
        }
        // relative_path is left null for scanned files here, while the system provider fills it in
        // from the file's path.
        putIfAbsent(values, "_data", file.getPath());
        putIfAbsent(values, "_display_name", name);
        putIfAbsent(values, "title", title != null ? title : (dot > 0 ? name.substring(0, dot) : name));
        // A missing artist tag leaves artist null here, and album too; the system scanner stores
        // MediaStore.UNKNOWN_STRING for the artist and the folder's name for the album.
        putIfAbsent(values, "artist", artist);
        putIfAbsent(values, "album", album);
        if (!values.containsKey("duration") && duration != null && duration > 0)
            values.put("duration", duration);
        if (!values.containsKey("artist_id"))
            values.put("artist_id", idOf(values.getAsString("artist")));
        if (!values.containsKey("album_id"))
            values.put("album_id", idOf(values.getAsString("album")));
        putIfAbsent(values, "mime_type", mimeType(name));
        if (!values.containsKey("_size"))
            values.put("_size", file.length());
        long now = System.currentTimeMillis() / 1000;
        if (!values.containsKey("date_added"))
            values.put("date_added", now);
        if (!values.containsKey("date_modified"))
            values.put("date_modified", file.lastModified() / 1000);
        if (!values.containsKey("is_music") && !values.containsKey("is_ringtone")
                && !values.containsKey("is_alarm") && !values.containsKey("is_notification")) {
            String path = file.getPath();
            String kind = path.contains("/Ringtones/") ? "is_ringtone" : path.contains("/Alarms/") ? "is_alarm"
                    : path.contains("/Notifications/") ? "is_notification" : "is_music";
            values.put(kind, 1);
        }
        return values;
    }

    private static String emptyToNull(String text) {
        return TextUtils.isEmpty(text) ? null : text;
    }

    private static void putIfAbsent(ContentValues values, String key, String value) {
        if (!values.containsKey(key) && value != null)
            values.put(key, value);
    }

    /** A stable id for an artist or album name; unnamed ones share -1. */
    static long idOf(String name) {
        // Ids come from the hash of the lower-cased name, so "Queen" and "queen" share one id and
        // no albums or artists table exists, while the system provider's ids are rows of its own
        // album and artist tables.
        return name == null ? -1 : (name.toLowerCase(Locale.ROOT).hashCode() & 0x7fffffffL) + 1;
    }

    private static String mimeType(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        if (lower.endsWith(".mp3"))
            return "audio/mpeg";
        if (lower.endsWith(".wav"))
            return "audio/x-wav";
        if (lower.endsWith(".flac"))
            return "audio/flac";
        if (lower.endsWith(".m4a") || lower.endsWith(".aac"))
            return "audio/mp4";
        return "audio/*";
    }

    private static String withId(String selection, String idColumn) {
        String byId = idColumn + "=?";
        return TextUtils.isEmpty(selection) ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] withArg(String[] args, String arg) {
        if (args == null)
            return new String[]{arg};
        String[] all = new String[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = arg;
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        int match = MATCHER.match(uri);
        switch (match) {
            case AUDIO:
                scan();
                // Rows inserted through the files URI come back here whatever their type, where
                // the system audio view keeps only audio.
                builder.setTables("files");
                break;
            case FILES:
                builder.setTables("files");
                break;
            case AUDIO_ID:
            case FILES_ID:
                builder.setTables("files");
                selection = withId(selection, "_id");
                selectionArgs = withArg(selectionArgs, uri.getLastPathSegment());
                break;
            case PLAYLISTS:
                builder.setTables("playlists");
                break;
            case PLAYLISTS_ID:
                builder.setTables("playlists");
                selection = withId(selection, "_id");
                selectionArgs = withArg(selectionArgs, uri.getLastPathSegment());
                break;
            case MEMBERS:
            case MEMBERS_ID:
                builder.setTables("members JOIN files ON files._id = members.audio_id");
                builder.setProjectionMap(MEMBER_COLUMNS);
                selection = withId(selection, "members.playlist_id");
                selectionArgs = withArg(selectionArgs, uri.getPathSegments().get(3));
                if (match == MEMBERS_ID) {
                    selection = withId(selection, "members._id");
                    selectionArgs = withArg(selectionArgs, uri.getLastPathSegment());
                }
                break;
            default:
                return null;
        }
        Cursor cursor = builder.query(database.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
            case FILES_ID:
                try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
                    return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
                }
            default:
                // Directory URIs and playlist URIs give null here, where the system provider names
                // a vnd.android.cursor.dir type for them.
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        SQLiteDatabase db = database.getWritableDatabase();
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case FILES:
                String path = row.getAsString("_data");
                if (path == null) {
                    String folder = row.getAsString("relative_path");
                    path = new File(new File(Environment.getExternalStorageDirectory(), folder == null ? "Music" : folder),
                            row.getAsString("_display_name")).getPath();
                    row.put("_data", path);
                }
                new File(path).getParentFile().mkdirs();
                id = db.insertWithOnConflict("files", null, describe(new File(path), row), SQLiteDatabase.CONFLICT_REPLACE);
                break;
            case PLAYLISTS:
                id = db.insert("playlists", null, row);
                break;
            case MEMBERS:
                row.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
                id = db.insert("members", null, row);
                break;
            default:
                return null;
        }
        if (id < 0)
            return null;
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null)
            return 0;
        Selection where = selection(uri, selection, selectionArgs);
        int count = database.getWritableDatabase().update(table, values, where.text, where.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String table = table(uri);
        if (table == null)
            return 0;
        Selection where = selection(uri, selection, selectionArgs);
        // For a files row only the row goes and the file stays on disk, unlike the system
        // provider, which removes the file too; an audio file so deleted comes back under a new
        // _id at the next query of the audio URI, since that query re-scans the storage.
        int count = database.getWritableDatabase().delete(table, where.text, where.args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
            case AUDIO_ID:
            case FILES:
            case FILES_ID:
                return "files";
            case PLAYLISTS:
            case PLAYLISTS_ID:
                return "playlists";
            case MEMBERS:
            case MEMBERS_ID:
                return "members";
            default:
                return null;
        }
    }

    private static Selection selection(Uri uri, String selection, String[] args) {
        switch (MATCHER.match(uri)) {
            case AUDIO_ID:
            case FILES_ID:
            case PLAYLISTS_ID:
                return new Selection(withId(selection, "_id"), withArg(args, uri.getLastPathSegment()));
            case MEMBERS:
                return new Selection(withId(selection, "playlist_id"), withArg(args, uri.getPathSegments().get(3)));
            case MEMBERS_ID:
                return new Selection(withId(withId(selection, "playlist_id"), "_id"),
                        withArg(withArg(args, uri.getPathSegments().get(3)), uri.getLastPathSegment()));
            default:
                return new Selection(selection, args);
        }
    }

    private static final class Selection {
        final String text;
        final String[] args;

        Selection(String text, String[] args) {
            this.text = text;
            this.args = args;
        }
    }

    /** Album art isn't kept: the app falls back to its own pictures. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) == ALBUMART)
            throw new FileNotFoundException("no album art: " + uri);
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst())
                throw new FileNotFoundException(uri.toString());
            // Any mode holding "w" opens read-write without truncation here, so writing fewer
            // bytes than the file holds leaves its old tail, where the system provider parses the
            // mode and truncates for "wt".
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), mode.contains("w")
                    ? ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE : ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }
}
