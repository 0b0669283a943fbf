/*
 * Abstract base for a local media loader: it holds the full track list, album and artist lists,
 * and the sort mode chosen for each list kind, and these must be assigned before the lookups,
 * sorting and insertions here are used. Static helpers turn content, document and file Uris into
 * file-system paths by reading the MediaStore _data column, and split path strings into folder and
 * name. getCurrentSongListLocal filters the full track list by an entity's kind and id, optionally
 * feeding an adapter, and keeps the latest result in a one-entry cache. sortData sorts a whole
 * list with a comparator per sort mode and saves a changed mode. BinarySorter finds where one new
 * item goes in a list already sorted that way, so the add...ToRelevantPosition methods can insert
 * it in place.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.mp3.music.player.invenio.CanCreateDataLoaderInstance;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.adapters.ContentViewAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class AbstractDataLoader {

    /**
     * Holds the simple name of the runtime subclass, not of this abstract class, since getClass()
     * is resolved on the instance.
     */
    public final String LOG_TAG = this.getClass().getSimpleName();

    /**
     * Sort modes come in pairs that share one comparator branch and differ only in direction:
     * alphabet 1 and 4, date 2 and 5, size 3 and 6. These values are stored in sortModes and
     * written to preferences by sortData.
     */
    public static final int SORT_MODE_ALPHABET_AES = 1;
    public static final int SORT_MODE_DATE_DESC = 2;
    public static final int SORT_MODE_SIZE_DESC = 3;
    public static final int SORT_MODE_ALPHABET_DESC = 4;
    public static final int SORT_MODE_DATE_AES = 5;
    public static final int SORT_MODE_SIZE_AES = 6;

    public static final int MUSIC_TYPE = 0, RINGTONE_TYPE = 1, ALARM_TYPE = 2, NOTIFICATION_TYPE = 3;
    public static final int TRACK_ADDED_SUCCESSFULLY = 200;

    protected ListHolder<LocalTrack> fullSongList;
    protected ListHolder<Album> albumList;
    protected ListHolder<Artist> artistList;
    /**
     * Current sort mode per list flag: 0 for albums, 1 for folders, 2 for artists and 3 for
     * tracks, as sortData maps them to preferences. It must hold at least four entries before
     * sortData, sortAllData, getSortType or any add...ToRelevantPosition call, since each indexes
     * it directly.
     */
    protected int[] sortModes;

    /**
     * Holds at most one entity-to-list pair; getCurrentSongListLocal creates it lazily, so it
     * stays null until a list is cached.
     */
    protected CurrentSongListToEntityMapCache currentListCache = null;

    /**
     * The argument is not stored; construction only resets the application's data loader progress
     * to null.
     */
    protected AbstractDataLoader(CanCreateDataLoaderInstance canCreateDataLoaderInstance) {
        RingtoneApplication.getApplicationInstance().setDataLoaderProgress(null);
    }

    public static String getFolderPathFromFullPath(String folderPath) {
        // Dropping a trailing slash first makes a folder path give its parent, not itself: "/a/b/"
        // becomes "/a/b" and returns "/a/".
        if (folderPath.endsWith("/")) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }
        // At the storage root both "0" and "emulated" are stepped over: "/storage/emulated/0/"
        // becomes "/storage/emulated/" here, and the code below returns "/storage/".
        if (folderPath.endsWith("emulated/0")) {
            //here the user has reached main sdcard storage in folders.
            folderPath = folderPath.substring(0, folderPath.lastIndexOf("/") + 1);
        }
        int endIndex = 0;
        if (folderPath.endsWith("/")) {
            endIndex = folderPath.substring(0, folderPath.length() - 1).lastIndexOf("/");
        } else {
            endIndex = folderPath.lastIndexOf("/");
        }
        // The result keeps its trailing slash, e.g. "/sdcard/Music/a.mp3" gives "/sdcard/Music/".
        // A path with no slash makes lastIndexOf return -1 and so gives an empty string.
        return folderPath.substring(0, endIndex + 1);
    }

    public static String getFileNameFromPath(String folderPath, String endingPoint) {
        if (folderPath.endsWith("/")) {
            folderPath = folderPath.substring(0, folderPath.length() - 1);
        }
        // The primary storage root is named by its last two segments rather than just "0".
        if (folderPath.endsWith("emulated/0")) {
            //here the user has reached main sdcard storage in folders.
            return "emulated/0";
        }
        // Example: "/Music/song.mp3" with "." starts at 7 and ends at the dot, 11, giving "song";
        // with a null ending point it gives "song.mp3". A name that begins with the ending point,
        // such as ".nomedia" with ".", ends where it starts and gives an empty string.
        int startIndex = folderPath.lastIndexOf("/") + 1;
        int endIndex;
        // The ending point counts only within the last segment; one in a folder name is ignored.
        if (endingPoint == null || folderPath.lastIndexOf(endingPoint) < startIndex) {
            endIndex = folderPath.length();
        } else {
            endIndex = folderPath.lastIndexOf(endingPoint);
        }
        return folderPath.substring(startIndex, endIndex);
    }

    /**
     * @return true if the Uri authority is the external storage documents provider
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * @return true if the Uri authority is the downloads documents provider
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * @return true if the Uri authority is the media documents provider
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param uri     The Uri to query.
     */
    public static String getPath(final Uri uri) {

        RingtoneApplication ringtoneApplication = RingtoneApplication.getApplicationInstance();
        // DocumentsContract exists from KitKat (API 19) on, so the document branch is only entered
        // on those versions; older ones go straight to the scheme checks.
        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        // DocumentProvider
        if (uri == null) {
            return null;
        }
        // A document Uri whose authority matches none of the three providers, or an external
        // storage document on a volume other than "primary", leaves this branch without returning
        // and ends at the final uri.getPath().
        if (isKitKat && DocumentsContract.isDocumentUri(ringtoneApplication, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // Document ids have the form type:relative path, e.g. "primary:Music/a.mp3" gives
                // the external storage directory plus "/Music/a.mp3". An id with no colon yields
                // just the directory and a slash.
                final String[] split = docId.split(":");
                final String type = split[0];
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + ((split.length > 1) ? split[1] : "");
                }

            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                try {
                    // Long.valueOf throws NumberFormatException for a non-numeric id, such as one
                    // starting with "raw:", which sends control to the fallback below.
                    // getDataColumn catches its own failures and returns null instead of throwing.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                    return getDataColumn(contentUri, null, null);
                }catch (Exception exec){
                    exec.printStackTrace();
                    //file may be available at    content://downloads/file like paths
                    try {
                        String path = uri.getPath();
                        // Only a "raw:" id holds the file path; any other id maps to no path.
                        if (!path.contains("raw:"))
                            return null;
                        // "raw:" is four characters, so the text after it is taken as the path: a
                        // Uri path "/document/raw:/storage/emulated/0/Download/a.mp3" gives
                        // "/storage/emulated/0/Download/a.mp3". A null Uri path throws inside this
                        // try and ends in null.
                        path = path.substring(path.indexOf("raw:") + 4);
                        return path;
                    }catch (Exception execf){
                        execf.printStackTrace();
                        return null;
                    }
                }
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                final String type = split[0];

                Uri contentUri = null;
                // Only audio ids get a content Uri; for other types it stays null, and the lookup
                // below then ends in null, since getDataColumn returns null when its query fails
                // or gives no row.
                if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                // The numeric part of an id like "audio:123" selects the row whose _id is 123.
                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        split[1]
                };

                return getDataColumn(contentUri, selection, selectionArgs);
            }
        }
        // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Non-document content Uris, such as MediaStore ones, are queried for their _data
            // column directly.
            return getDataColumn(uri, null, null);
        }
        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        // Other schemes, and document Uris not resolved above, fall back to the Uri's own path
        // component.
        return uri.getPath();
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param uri           The Uri to query.
     */
    private static String getDataColumn(Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        // _data is the MediaStore column holding a row's file path.
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = RingtoneApplication.getApplicationInstance()
                    .getContentResolver().query(uri, projection, selection, selectionArgs,
                            null);
            // Only the first row is read; a null cursor or an empty result gives null.
            if (cursor != null && cursor.moveToFirst()) {
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception exception) {
            // Any failure, including a provider without the _data column (getColumnIndexOrThrow),
            // is printed and turns into null.
            exception.printStackTrace();
        } finally {
            // The finally block closes the cursor on every path, including the early return inside
            // the try.
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    public ListHolder<LocalTrack> getFullSongList() {
        return fullSongList;
    }

    public ListHolder<Album> getAlbumList() {
        return albumList;
    }

    public ListHolder<Artist> getArtistList() {
        return artistList;
    }

    public abstract ListHolder<? extends Entity> getSongWebList();

    public ListHolder<Track> getCurrentSongListLocal(Entity entity) {
        // Passing null picks the adapter overload, since a boolean cannot be null; with no
        // adapter, that overload does not write the cache.
        return getCurrentSongListLocal(entity, null);
    }

    public ListHolder<Track> getCurrentSongListLocal(Entity entity, boolean useCache) {

        // With caching, a hit for an entity equal by sameAs returns the stored list. Otherwise the
        // list is built without an adapter and saved by hand, since the adapter-less build does
        // not save it.
        if (useCache) {
            ListHolder<Track> currentListLocal = null;
            // When the cache is first created, the lookup is skipped, so the list is always built
            // on that call.
            if (currentListCache != null)
                currentListLocal = currentListCache.get(entity);
            else
                currentListCache = new CurrentSongListToEntityMapCache();

            if (currentListLocal == null) {
                currentListLocal = getCurrentSongListLocal(entity, null);
                currentListCache.saveList(entity, currentListLocal);
            }
            return currentListLocal;
        }
        // Without caching, the cache is neither read nor written.
        return getCurrentSongListLocal(entity, null);
    }

    public void clearCurrentSongListCache() {
        // Does nothing before the cache has been created.
        if (currentListCache != null) {
            currentListCache.clearList();
        }
    }


    /**
     * Builds the track list for an entity by scanning the full song list and pushing each match to
     * the adapter as it is found. When an adapter is given, the result is saved as the cache entry
     * in finally, even if the scan threw and the list is partial.
     */
    @SuppressWarnings("unchecked")
    public ListHolder<Track> getCurrentSongListLocal(Entity entity, ContentViewAdapter adapter) {

        ListHolder<Track> currentPlaylistList = new ListHolder<>();
        try {
            if (entity == null) {
                // A null entity returns the loader's own full list object, not a copy, so changes
                // to the result change fullSongList.
                currentPlaylistList = (ListHolder) fullSongList;

            } else {
                ListHolder<LocalTrack> fullList = getFullSongList();
                switch (entity.KIND) {

                    // Kind 0 keeps tracks whose getIdToFetchAlbumArt equals the entity's long id;
                    // kind 2 below compares against artistID instead.
                    case 0:
                        LocalTrack track;
                        for (int i = 0; i < fullList.size(); i++) {

                            track = fullList.get(i);
                            if (entity.getLongId() == track.getIdToFetchAlbumArt()) {
                                currentPlaylistList.add(track);
                                if (adapter != null)
                                    adapter.addItem(track);
                            }
                        }
                        break;

                    case 2:
                        track = null;
                        for (int i = 0; i < fullList.size(); i++) {
                            if (entity.getLongId() == fullList.get(i).artistID) {
                                track = fullList.get(i);
                                currentPlaylistList.add(track);
                                if (adapter != null)
                                    adapter.addItem(track);
                            }
                        }
                        break;

                    // Kind 3 and any other kind return the full list itself without filtering, and
                    // nothing is pushed to the adapter.
                    case 3:
                        currentPlaylistList = (ListHolder) fullSongList;
                        break;

                    default:
                        currentPlaylistList = (ListHolder) fullSongList;
                        break;
                }

            }
        } catch (Exception e) {
            // An exception, for instance from a null full list, is printed, and whatever was
            // collected so far is returned.
            e.printStackTrace();
        } finally {
            if (adapter != null) {
                if (currentListCache == null)
                    currentListCache = new CurrentSongListToEntityMapCache();
                currentListCache.saveList(entity, currentPlaylistList);
            }
        }
        return currentPlaylistList;
    }

    /**
     * Linear scan that returns the first track whose path equals the argument, or null; it needs a
     * loaded list.
     */
    public Track getSongFromDataByPath(String path) {
        for (Track t : fullSongList) {
            if (t.getPath().equals(path))
                return t;
        }
        return null;
    }

    /**
     * Returns the first track with this long id, or null if none matches.
     */
    public Track getSongFromDataById(long id) {
        for (Track t : fullSongList) {
            if (t.getLongId() == id)
                return t;
        }
        return null;
    }

    /**
     * A loader counts as loaded once fullSongList has been assigned, even if the list is empty.
     */
    public boolean isLoaded() {
        return fullSongList != null;
    }

    public abstract AbstractDataLoader loadMediaData(DataLoaderProgress loaderProgress, int SearchType, ArrayList<String> selectedPaths, boolean addTrackToRingtoneApplication);

    public abstract int addNewTrackToMediaStore(LocalTrack localTrack);

    /**
     * Inserts using the tracks' stored sort mode (flag 3), so the list stays in that order, and
     * returns the index used.
     */
    @SuppressWarnings("unchecked")
    public int addTrackToRelevantPosition(LocalTrack localTrack) {
        BinarySorter binarySorter = new BinarySorter();
        int position = binarySorter.resolveItemPositionAccordingToTheSortMode(localTrack, (ListHolder) fullSongList, 3);
        getFullSongList().add(position, localTrack);

        return position;
    }

    /**
     * Does nothing in this class; it is public and not final, so a subclass may give it a body.
     */
    public void addFolderIfNeeded(LocalTrack localTrack) {
    }

    /**
     * Artists use the mode stored under flag 2, and albums (below) the one under flag 0.
     */
    @SuppressWarnings("unchecked")
    public int addArtistToRelevantPosition(Artist artist) {
        BinarySorter binarySorter = new BinarySorter();
        int position = binarySorter.resolveItemPositionAccordingToTheSortMode(artist, (ListHolder) artistList, 2);
        artistList.add(position, artist);
        return position;
    }

    @SuppressWarnings("unchecked")
    public int addAlbumToRelevantPosition(Album album) {
        BinarySorter binarySorter = new BinarySorter();
        int position = binarySorter.resolveItemPositionAccordingToTheSortMode(album, (ListHolder) albumList, 0);
        albumList.add(position, album);
        return position;
    }


    /**
     * Sorts a list of <code>ArrayList</code> types using Java's built in sort.
     */
    public void sortData(ListHolder<? extends Entity> list, int flag, int sortMode) {


        // The preference is written only when the mode changes, but the list is sorted every time;
        // flags outside 0 to 3 update only the array.
        if (sortModes[flag] != sortMode) {
            sortModes[flag] = sortMode;
            GlobalPreferences globalSettings = GlobalPreferences.getInstance();
            switch (flag) {
                case 0:
                    globalSettings.setAlbumsSortMode(sortMode);
                    break;

                case 2:
                    globalSettings.setArtistsSortMode(sortMode);
                    break;

                case 1:
                    globalSettings.setFoldersSortMode(sortMode);
                    break;

                case 3:
                    globalSettings.setTracksSortMode(sortMode);
                    break;
            }
        }
        sort(list, sortMode);
    }

    /**
     * Re-sorts tracks, albums and artists with their current modes. Since the modes are unchanged,
     * no preference is written. Folders (flag 1) are not sorted here.
     */
    protected void sortAllData() {
        sortData(fullSongList, 3, sortModes[3]);
        sortData(albumList, 0, sortModes[0]);
        sortData(artistList, 2, sortModes[2]);
    }

    protected void sort(ListHolder<? extends Entity> list, final int sortMode) {

        try {
            Collections.sort(list, new Comparator<Entity>() {
                @Override
                public int compare(Entity a, Entity b) {
                    int ret = 1;
                    long temp;

                    switch (sortMode) {
                        // Date modes use getLongId as the recency key, unless b is of kind 3, in
                        // which case both files' lastModified times are read. The difference b
                        // minus a puts larger keys first for DATE_DESC, e.g. a=10 and b=50 give
                        // 40, so b sorts ahead; the sign is flipped for DATE_AES.
                        case SORT_MODE_DATE_DESC: //latest will come on top
                        case SORT_MODE_DATE_AES:
                            long bLastModified = b.getLongId();
                            long aLastModified = a.getLongId();
                            if (b.KIND == 3) {
                                //folder does not have this id
                                try {
                                    File bFile = new File(b.getPath());
                                    File aFile = new File(a.getPath());
                                    bLastModified = bFile.lastModified();
                                    aLastModified = aFile.lastModified();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            temp = (bLastModified) - (aLastModified);
                            int diff = 1;
                            // A difference that does not fit in an int is reduced to its sign, so
                            // the cast cannot flip the order; 5,000,000,000 returns 1 for
                            // DATE_DESC.
                            if (temp < Integer.MAX_VALUE && temp > Integer.MIN_VALUE) {
                                diff = (int) temp;
                                if (sortMode != SORT_MODE_DATE_DESC)
                                    diff *= -1;
                            } else {

                                if (sortMode == SORT_MODE_DATE_DESC) {
                                    return temp > 0 ? 1 : (temp < 0 ? -1 : 0);
                                } else {
                                    return temp > 0 ? -1 : (temp < 0 ? 1 : 0);
                                }
                            }
                            return diff;

                        case SORT_MODE_ALPHABET_AES:
                            // Names compare ignoring case, so "abc" and "ABC" are equal and keep
                            // their relative order, since Collections.sort is stable.
                            ret = a.getName().compareToIgnoreCase(b.getName());
                            break;

                        case SORT_MODE_ALPHABET_DESC:
                            ret = b.getName().compareToIgnoreCase(a.getName());
                            break;

                        case SORT_MODE_SIZE_AES:
                        case SORT_MODE_SIZE_DESC:

                            // Sizes compare the same way, b minus a, so larger sizes come first
                            // for SIZE_DESC and the sign is flipped for SIZE_AES.
                            long size1 = b.getSize();
                            long size2 = a.getSize();

                            temp = (size1 - size2);
                            diff = 1;
                            if (temp < Integer.MAX_VALUE && temp > Integer.MIN_VALUE) {
                                diff = (int) temp;
                                if (sortMode != SORT_MODE_SIZE_DESC)
                                    diff *= -1;
                            } else {

                                if (sortMode == SORT_MODE_SIZE_DESC) {
                                    return temp > 0 ? 1 : 0;
                                } else {
                                    return temp <= 0 ? 1 : 0;
                                }
                            }
                            return diff;

                    }
                    return ret;
                }
            });

        } catch (Exception e) {
            // A sort failure, such as a comparator contract error, is printed, and the method
            // returns normally.
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i).getLongId() + ",");
            }
        }
    }

    /**
     * Returns the mode stored for a flag, using the same 0 to 3 indexes as sortData.
     */
    public int getSortType(int flag) {
        return sortModes[flag];
    }

    /**
     * Looks up a MediaStore audio row whose _data matches the path and returns its _ID, or -1 if
     * the query fails, finds nothing or throws. The match uses SQL LIKE, so % and _ in the path
     * act as wildcards, and only the first matching row is used.
     */
    public static long getIdFromPath(String path) {
        long songID = -1;
        Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = RingtoneApplication.getApplicationInstance().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(uri, new String[]{BaseColumns._ID}, MediaStore.MediaColumns.DATA
                    + " LIKE?", new String[]{path}, null, null);

            if (cursor == null) {
                // Query failed...
            } else if (!cursor.moveToFirst()) {
                // ... no matches found...
            } else {
                // ...or one result.
                int idColumnIndex = cursor.getColumnIndexOrThrow(BaseColumns._ID);
                songID = cursor.getLong(idColumnIndex);
                return songID;
            }
        } catch (Exception exe) {
            exe.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return songID;
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////////////// Fast Binary Sort ///////////////////////////////
    ////////////////////////////////////////////////////////////////////////////

    protected final class BinarySorter {

        /**
         * Finds the insertion position of an entity in a list according to the
         * sort mode stored for the given sort type.
         */
        @SuppressWarnings("unchecked")
        protected int resolveItemPositionAccordingToTheSortMode(Entity entity, ListHolder<? extends Entity> eArrayList, int sortType) {


            int itemPosition = 0, sortMode;


            // The mode comes from sortModes, so the list must already be sorted with it for the
            // position to be right.
            sortMode = sortModes[sortType];
            // Alphabet and size modes search for the spot, and DATE_AES appends at the end.
            // DATE_DESC and any other mode keep 0, putting the item first.
            switch (sortMode) {

                case SORT_MODE_ALPHABET_AES:
                case SORT_MODE_ALPHABET_DESC:
                case SORT_MODE_SIZE_DESC:
                case SORT_MODE_SIZE_AES:

                    try {
                        itemPosition = binarySort(entity, eArrayList, sortMode);
                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                    break;

                case SORT_MODE_DATE_AES:
                    itemPosition = eArrayList.size();
                    break;


            }

            return itemPosition;

        }

        /**
         * Halves the span each step, probing mid = lo + half + carried remainder and moving lo up
         * when the item belongs after the probe; a last probe beside the final mid then settles
         * the slot. With fewer than two items the loop never runs and comparison stays 0, so the
         * result is 0.
         */
        private int binarySort(Entity entity, ListHolder<? extends Entity> list, int flag) {

            int position, comparison, length = list.size();
            int lo = 0, mid = 0, remainder = length % 2;

            comparison = 0;

            while ((length /= 2) > 0) {

                // Example with alphabet ascending, list b,d,f,h and item e: the loop probes 2 (f,
                // negative), then 1 (d, positive, so lo=1). The check after the loop at 2 is
                // negative, so e goes to 2.
                mid = lo + length + remainder;
                remainder = length % 2;
                comparison = compareEntities(entity, list, mid, flag);

                if (comparison > 0) // item belongs after mid, move the lower bound
                    lo = mid;
            }

            if (comparison == 0) { // equal item found, insert at its position
            } else if (remainder > 0) { // odd remainder left, check the neighbouring item
                if (comparison > 0)
                    mid += 1;
                else
                    mid -= 1;
                // Probing past the end throws; the catch undoes the step and keeps the previous
                // comparison. For item z in b,d,f,h this probes 4, falls back to 3 and then adds
                // 1, giving 4, the end.
                try {
                    comparison = compareEntities(entity, list, mid, flag);
                } catch (Exception e) {
                    if (comparison > 0)
                        mid -= 1;
                    else
                        mid += 1;
                }
                if (comparison > 0)
                    mid += 1;
            } else {
                return 0;
            }

            position = mid;

            return position;
        }

        /**
         * Compares two music item in any {@link ListHolder}.
         */
        private int compareEntities(Entity entity, ListHolder<? extends Entity> entityListHolder, int position, int flag) throws ArrayIndexOutOfBoundsException {
            long temp;
            int positive = 1;
            int negative = -positive;
            int result = 0;

            // A positive result means the entity belongs after the item at position, which is how
            // binarySort moves its lower bound. An unlisted mode returns 0, and an out-of-range
            // position throws to the caller.
            switch (flag) {
                case SORT_MODE_ALPHABET_AES:
                    result = entity.getName().compareToIgnoreCase(entityListHolder.get(position).getName());
                    break;

                case SORT_MODE_SIZE_AES:

                    temp = (entity).getSize() - (entityListHolder.get(position)).getSize();
                    result = temp > 0 ? negative : (temp < 0 ? positive : 0);

                    break;

                case SORT_MODE_SIZE_DESC:

                    temp = (entity).getSize() - (entityListHolder.get(position)).getSize();
                    result = temp > 0 ? positive : (temp < 0 ? negative : 0);

                    break;

                case SORT_MODE_ALPHABET_DESC:
                    result = entityListHolder.get(position).getName().compareTo(entity.getName());
                    break;
            }


            return result;
        }


    }

    /**
     * Single-slot cache: saving a list replaces the previous entry, so only the latest entity's
     * list is kept.
     */
    protected class CurrentSongListToEntityMapCache {
        private ListHolder<Track> listHolder;
        private Entity entity;

        private ListHolder<Track> get(Entity entity) {
            // A null entity (the whole library) never matches, so its list is rebuilt. After
            // clearList the entity is kept, so a match returns null and forces a rebuild.
            return (this.entity != null && entity != null && this.entity.sameAs(entity)) ? listHolder : null;
        }

        protected void saveList(Entity entity, ListHolder<Track> listHolder) {
            // The list reference itself is stored, so when clearList empties it in place, callers
            // holding the returned list see it emptied too.
            this.entity = entity;
            this.listHolder = listHolder;
        }

        private void clearList() {
            // A list built for the entity is emptied; the loader's own lists (the full song list,
            // the web list), which some entities are given as they are, are left whole.
            if (listHolder != null && listHolder != (ListHolder) fullSongList && listHolder != getSongWebList()) {
                listHolder.clear();
            }
            listHolder = null;
        }
    }
}
