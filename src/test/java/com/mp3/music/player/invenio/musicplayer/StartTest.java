/*
 * Drives the app from its launch screen into the music library under Robolectric, with each test
 * preceded by Host.register and Host.putSamples and followed by Host.settle. The tests check what
 * the first start loads, that a second LaunchActivity forwards to the library while keeping the
 * list it already holds, that refusing storage leads to the permission screen, and that an album
 * row opens its songs. Screens started by one activity are taken with Host.nextStarted and built
 * with Host.launch, so each step runs on the intent the previous screen produced.
 */
package com.mp3.music.player.invenio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.PermissionDeniedActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.putSamples();
    }

    @Test
    public void startEndsOnTheLibraryWithTheSampleSongs() throws Exception {
        AudioListActivity library = Host.startLibrary();

        DataLoader loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        // The three sample songs fall into two albums, two artists and one folder; the library
        // adapter's count is six, a different figure from the song count.
        assertEquals(3, loader.getFullSongList().size());
        assertEquals(2, loader.getAlbumList().size());
        assertEquals(2, loader.getArtistList().size());
        assertEquals(1, loader.getFolderList().size());
        assertEquals(6, library.adapter.getCount());
        // The probe of WMA playback, on the asset that the app ships, recorded its answer.
        assertEquals(1, ApplicationPrefrences.getInstance().getSupportsWMA());
    }

    @Test
    public void theLibrarysStartRunsTheRemoteConfigurationUpToItsOwnError() throws Exception {
        // System.err is swapped for a buffer with autoflush on, so printed text is visible to the
        // polling predicate as soon as it is written.
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        java.io.PrintStream err = System.err;
        System.setErr(new java.io.PrintStream(printed, true));
        try {
            Host.startLibrary();
            // Its host is a hidden string, so its request ends in an error that it prints.
            Host.idleUntil(() -> printed.toString().contains("DDR$DataGetter.run"), 10000);
        } finally {
            // Restored in finally, so a timed-out wait still leaves later tests with the real
            // error stream.
            System.setErr(err);
        }
    }

    @Test
    public void aSecondStartOpensTheLibraryWithoutLoadingItAgain() throws Exception {
        Host.startLibrary();
        DataLoader loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        // The list object is kept so that assertSame below can show the second start reused it
        // instead of building a new one.
        Object songs = loader.getFullSongList();

        // A fresh launch screen, built after the library has already loaded once.
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();

        Intent next = Host.nextStarted(launch);
        assertEquals(AudioListActivity.class.getName(), next.getComponent().getClassName());
        assertSame(songs, loader.getFullSongList());
    }

    @Test
    public void refusingStorageOpensThePermissionScreen() throws Exception {
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The answer is given only after the launch screen has actually asked for a permission;
        // the wait is capped at ten seconds.
        Host.idleUntil(() -> shadowOf(launch).getLastRequestedPermission() != null, 10000);

        Host.answerStorageRequest(launch, false);

        Intent next = Host.nextStarted(launch);
        assertEquals(PermissionDeniedActivity.class.getName(), next.getComponent().getClassName());
        // The launch screen finishes itself, so back does not return to it.
        assertTrue(launch.isFinishing());
    }

    @Test
    public void tappingAnAlbumListsItsSongs() throws Exception {
        AudioListActivity library = Host.startLibrary();
        RecyclerView albums = LibraryTabs.list(library, 0);
        // Read before the click, so its item count can be compared with the rows the content
        // screen shows.
        Album first = (Album) RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getAlbumList().get(0);

        albums.getChildAt(0).performClick();

        Intent next = Host.nextStarted(library);
        assertEquals(ContentListActivity.class.getName(), next.getComponent().getClassName());
        ContentListActivity content = Host.<ContentListActivity>launch(next).get();
        RecyclerView songs = content.findViewById(R.id.listView);
        assertEquals(first.getItemCount(), songs.getAdapter().getItemCount());
        // Rules out both counts being zero, which would make the equality above pass trivially.
        assertTrue(songs.getAdapter().getItemCount() > 0);
    }
}
