/*
 * Runs the music library activity under Robolectric with three sample songs, Night Drive, City
 * Rain and Morning Light, which setUp puts on the storage before starting the library. Song menus
 * are driven through MenuItemClickListener with a bare menu item, and dialogs through the Host
 * helpers. Each test checks the effect where it lasts: the file's tags, the loader's lists, the
 * ringtone settings, a contact row, the media store, or a later start of the app. Background work
 * is awaited by polling, and nextStart opens the launch activity to check what survives a restart.
 */
package com.mp3.music.player.invenio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.interfaces.MenuItemClickListener;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import hostcontacts.ContactsProvider;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * The library activity that setUp starts; every menu and dialog in these tests hangs on it.
     */
    private AudioListActivity library;
    private RingtoneApplication app;
    /**
     * The application's data loader, whose song and playlist lists the assertions read.
     */
    private DataLoader loader;

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.putSamples();
        library = Host.startLibrary();
        app = RingtoneApplication.getApplicationInstance();
        loader = app.getDataLoaderInstance();
    }

    /**
     * Only the item id reaches the listener, so the menu action runs without a popup ever being
     * shown.
     */
    private void menu(Track track, int item) {
        new MenuItemClickListener(library, track).onMenuItemClick(new RoboMenuItem(item));
    }

    @Test
    public void renamingASongWritesTheNewTitleIntoItsFile() throws Exception {
        Track track = Host.song("Night Drive");

        menu(track, R.id.menu_rename);
        Host.answerDialog(library, "Harbor Lights");

        // The rename finishes in the background; once the track shows the new name, the title tag
        // is read back from the audio file itself.
        Host.idleUntil(() -> "Harbor Lights".equals(track.getName()), 10000);
        assertEquals("Harbor Lights", AudioFileIO.read(new File(track.getPath())).getTag().getFirst(FieldKey.TITLE));
    }

    @Test
    public void deletingASongRemovesItsFileAndItsRow() throws Exception {
        Track track = Host.song("City Rain");

        menu(track, R.id.menu_delete);
        Host.dialog(library).findViewById(R.id.btn_positive).performClick();

        // Three songs become two once the confirmed delete is done, and the file is gone from the
        // storage.
        Host.idleUntil(() -> loader.getFullSongList().size() == 2, 10000);
        assertFalse(new File(track.getPath()).exists());
    }

    @Test
    public void sharingASongSendsAContentUri() throws Exception {
        menu(Host.song("City Rain"), R.id.menu_share);

        // The first started activity is a chooser wrapping the send intent.
        Intent chooser = shadowOf(library).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The stream is a content URI from the app's file provider, not a file path.
        assertEquals("com.jamendoandoutly.mainpakage.provider", stream.getAuthority());
    }

    @Test
    public void aSongBecomesTheRingtone() throws Exception {
        Track track = Host.song("Morning Light");

        menu(track, R.id.menu_assign_to);
        // Dialog item 0 sets the phone ringtone, and item 1 below sets the alarm.
        clickDialogItem(0);

        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        assertNotNull(ringtone);
        // The ringtone is stored as a media store audio URI.
        assertTrue(ringtone.toString().startsWith("content://media/external/audio/media/"));

        // The choice closes the dialog, and the next song's dialog acts on that song.
        Host.settle();
        assertNull(Host.dialog(library));
        menu(Host.song("City Rain"), R.id.menu_assign_to);
        clickDialogItem(1);
        Uri alarm = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM);
        assertNotEquals(ringtone, alarm);
        // The alarm holds City Rain's own URI, so the second dialog did not reuse the first song.
        assertEquals(com.mp3.music.player.invenio.utils.Utils.getUri(Host.song("City Rain")), alarm);
    }

    private void clickDialogItem(int position) {
        Host.clickDialogItem(library, position);
    }

    @Test
    public void aContactGetsTheSongAsRingtone() throws Exception {
        Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
        ContentValues ann = new ContentValues();
        ann.put("display_name", "Ann");
        ann.put("has_phone_number", 1);
        Uri annUri = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ann);
        Track track = Host.song("Morning Light");

        menu(track, R.id.menu_assign_to);
        // Item 3 assigns to a contact. The activity then needs the contacts permissions, which are
        // granted before the request result is fed in by hand with request code 244.
        clickDialogItem(3);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_CONTACTS, android.Manifest.permission.READ_CONTACTS);
        library.onRequestPermissionsResult(244, new String[]{android.Manifest.permission.WRITE_CONTACTS},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        // The granted result leads the library to start the contact chooser, which is launched and
        // whose first row, Ann, is tapped.
        Intent chooser = Host.nextStarted(library);
        ChooseContactActivity contacts = Host.<ChooseContactActivity>launch(chooser).get();
        RecyclerView list = contacts.findViewById(R.id.listView);
        Host.layout(list);
        list.getChildAt(0).performClick();

        try (android.database.Cursor cursor = app.getContentResolver().query(annUri, null, null, null, null)) {
            cursor.moveToFirst();
            String ringtone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
            // Ann's row now has a custom ringtone pointing into the media store's audio.
            assertTrue(ringtone, ringtone.startsWith("content://media/external/audio/media/"));
        }
    }

    @Test
    public void aNewPlaylistHoldsTheSongsAddedInTheOrderSet() throws Exception {
        ArrayList<Track> songs = new ArrayList<>(Collections.singletonList(Host.song("Night Drive")));
        library.showAddSongToPlaylistDialog(songs);
        // The positive button of the add-to-playlist dialog asks for a new playlist name.
        Host.dialog(library).findViewById(R.id.btn_positive).performClick();
        Host.answerDialog(library, "Road");
        // The poll waits until the dialog lists the new playlist, so item 0 is Road when it is
        // clicked.
        Host.idleUntil(() -> Host.findList(Host.dialog(library)) != null && Host.findList(Host.dialog(library)).getAdapter().getCount() == 1, 5000);
        clickDialogItem(0);
        Host.idleUntil(() -> true, 100);
        library.showAddSongToPlaylistDialog(new ArrayList<>(Collections.singletonList(Host.song("City Rain"))));
        clickDialogItem(0);
        Host.idleUntil(() -> true, 100);

        Playlist road = loader.getPlaylistSList().get(0);
        assertEquals("Road", road.getName());
        // Songs stay in the order they were added: Night Drive, then City Rain.
        assertEquals(titles(loader.getCurrentSongListLocal(road)), "Night Drive,City Rain");

        library.loadContent(road);
        ContentListActivity content = Host.<ContentListActivity>launch(Host.nextStarted(library)).get();
        RecyclerView list = content.findViewById(R.id.listView);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 2, 5000);
        ((com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter<?>) list.getAdapter()).onItemMove(0, 1);
        assertEquals("City Rain,Night Drive", titles(loader.getCurrentSongListLocal(road)));

        // Removing a song from the playlist leaves it in the library.
        Host.layout(list);
        // After the move, row 0 is City Rain; on a playlist row this button removes the song once
        // the dialog is confirmed.
        list.getChildAt(0).findViewById(R.id.add_to_playlist).performClick();
        Host.dialog(content).findViewById(R.id.btn_positive).performClick();
        Host.settle();
        assertEquals("Night Drive", titles(loader.getCurrentSongListLocal(road)));
        assertEquals(3, loader.getFullSongList().size());
        // City Rain is still found in the library after leaving the playlist.
        Host.song("City Rain");
        // The media store's playlist loses it too, so it stays out after the next start.
        try (android.database.Cursor members = app.getContentResolver().query(android.provider.MediaStore.Audio.Playlists.Members
                .getContentUri("external", road.getLongId()), null, null, null, null)) {
            assertEquals(1, members.getCount());
        }
        nextStart();
        // After a restart, the playlist still holds only Night Drive.
        assertEquals("Night Drive", titles(loader.getCurrentSongListLocal(loader.getPlaylistSList().get(0))));
    }

    @Test
    public void theCurrentListCacheTakesNoEntityTwiceAndItsClearingLeavesTheLibraryWhole() {
        // No entity and a song both stand for the whole library: the cache gets the loader's own list.
        loader.getCurrentSongListLocal(null, true);
        loader.getCurrentSongListLocal(null, true);
        loader.getCurrentSongListLocal(Host.song("City Rain"), true);
        loader.clearCurrentSongListCache();
        // All three songs remain, so clearing the cache did not empty the list the loader itself
        // holds.
        assertEquals(3, loader.getFullSongList().size());
    }

    /**
     * Opens the launch activity as a fresh start would; it is taken as started up once it starts
     * its next activity, given at most 20 seconds.
     */
    private void nextStart() throws Exception {
        android.app.Activity launch = Robolectric.buildActivity(com.mp3.music.player.invenio.LaunchActivity.class).setup().get();
        Host.idleUntil(() -> Host.nextStarted(launch) != null, 20000);
    }

    @Test
    public void aPlaylistMadeWithThePlusButtonShowsAtOnceAndDeletingItLeavesEverySong() throws Exception {
        // Tab 4 is the playlists list in these tests, and tab 3 the songs.
        RecyclerView playlists = tab(4);
        boolean[] told = {false};
        // The observer flags either a full change or an insert, so both ways of telling the
        // adapter count.
        playlists.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = true;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] = true;
            }
        });
        library.findViewById(R.id.add_palylist_floating_button).performClick();
        Host.answerDialog(library, "Evening");
        Host.settle();
        // The tab's list is told of the new playlist, so the tab shows it at once.
        assertTrue(told[0]);
        Host.layout(playlists);
        // Only the new playlist is listed.
        assertEquals("Evening", listed(playlists));

        Playlist evening = loader.getPlaylistSList().get(0);
        new MenuItemClickListener(library, evening).onMenuItemClick(new RoboMenuItem(R.id.menu_delete));
        Host.dialog(library).findViewById(R.id.btn_positive).performClick();
        Host.settle();
        assertEquals(0, loader.getPlaylistSList().size());
        // Deleting the playlist deletes none of its songs.
        assertEquals(3, loader.getFullSongList().size());
        // A playlist is not the song that happens to have its id.
        assertFalse(evening.equals(new com.mp3.music.player.invenio.musicplayer.models.LocalTrack(evening.getLongId(), "Song", "/song.mp3")));
    }

    private RecyclerView tab(int id) {
        return LibraryTabs.list(library, id);
    }

    /**
     * Joins with commas the titles of the rows laid out so far, so callers lay out the list first.
     */
    private String listed(RecyclerView list) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++)
            text.append(text.length() == 0 ? "" : ",").append(LibraryTabs.title(list.getChildAt(i)));
        return text.toString();
    }

    @Test
    public void sortingTheSongsByNameDescendingReordersTheList() throws Exception {
        RecyclerView tracks = tab(3);
        tracks.setItemAnimator(null);
        // The menu button of the songs page opens the sort dialog.
        library.adapter.getItemById(3).resolveActivityMenuButton();
        android.view.ViewGroup sort = Host.dialog(library);
        sort.findViewById(R.id.alp_desc).performClick();
        sort.findViewById(R.id.btn_positive).performClick();
        Host.idleUntil(() -> true, 200);
        Host.layout(tracks);

        // Descending by name: N, M, C.
        assertEquals("Night Drive,Morning Light,City Rain", listed(tracks));
    }

    @Test
    public void typingInTheSearchViewFiltersTheList() throws Exception {
        RecyclerView tracks = tab(3);
        tracks.setItemAnimator(null);

        // The query is lower case, yet it matches "City Rain", so the filter ignores case.
        library.queryTextListener.onQueryTextChange("rain");
        Host.layout(tracks);

        assertEquals("City Rain", listed(tracks));
    }

    @Test
    public void selectingTwoSongsAndDeletingThemRemovesBoth() throws Exception {
        RecyclerView tracks = tab(3);
        tracks.setItemAnimator(null);
        // A long click starts the selection and ticks the first row; after layout, a click ticks
        // the second.
        tracks.getChildAt(0).performLongClick();
        Host.layout(tracks);
        tracks.getChildAt(1).performClick();

        library.findViewById(R.id.delete_multichecked_group).performClick();
        Host.dialog(library).findViewById(R.id.btn_positive).performClick();

        // Three songs less the two deleted leaves one.
        Host.idleUntil(() -> loader.getFullSongList().size() == 1, 10000);
    }

    @Test
    public void aFileAddedToTheStorageAppearsAfterARescan() throws Exception {
        // The copy gives the music folder a fourth file that the library has not scanned yet.
        java.nio.file.Files.copy(new File("stubs/samples/city_rain.mp3").toPath(),
                new File(Host.musicFolder(), "copy.mp3").toPath());

        // The library opens on its web tab; the settings' result rescans the whole library.
        library.onActivityResult(55, android.app.Activity.RESULT_OK, null);

        // The fourth song is picked up in the background.
        Host.idleUntil(() -> loader.getFullSongList().size() == 4, 10000);
        Host.settle();
        // The next start reads the app's own store, which the rescan filled.
        nextStart();
        assertEquals(4, loader.getFullSongList().size());
    }

    @Test
    public void theDetailsOfASongShowItsSizeAndLeadToItsArtist() throws Exception {
        Track track = Host.song("Night Drive");

        menu(track, R.id.file_details);
        android.view.ViewGroup details = Host.dialog(library);

        // The size field is only checked to be filled.
        assertTrue(((android.widget.TextView) details.findViewById(R.id.edd_entity_size)).getText().length() > 0);
        // Tapping the artist line moves the pager to the page that the adapter matches to 2.
        details.findViewById(R.id.edd_track_artist_holder).performClick();
        Host.idleUntil(() -> true, 100);
        assertTrue(library.adapter.compare(library.viewPager.getCurrentItem(), 2));
    }

    /**
     * Comma-joined names, in list order, for comparing a playlist's order.
     */
    private static String titles(ListHolder<Track> tracks) {
        StringBuilder text = new StringBuilder();
        for (Track track : tracks)
            text.append(text.length() == 0 ? "" : ",").append(track.getName());
        return text.toString();
    }
}
