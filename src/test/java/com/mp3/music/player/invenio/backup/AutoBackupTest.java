/*
 * Checks that, with automatic backup ticked, a song that appears after a finished backup is
 * uploaded in a run of its own. The test signs in to Box over Wi-Fi through BackupOnWifiTest's
 * static helpers and backs up the three sample songs into the app's box_cloud/Music_Backup
 * directory. It then copies a fourth file into the music folder and makes the library rescan by
 * answering the settings screen. Finally it advances the main looper and looks for only that new
 * file in the cloud directory.
 */
package com.mp3.music.player.invenio.backup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.LibraryTabs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Auto-backup of new songs to Box, through its stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoBackupTest {
    @After
    public void tearDown() throws Exception {
        // Settling after each test lets pending looper work finish before the next test's setup
        // runs.
        Host.settle();
    }

    @Test
    public void aSongFoundByARescanAfterABackupIsBackedUpByItself() throws Exception {
        Host.register();
        Host.putSamples();
        AudioListActivity library = Host.startLibrary();
        RingtoneApplication app = RingtoneApplication.getApplicationInstance();
        BackupOnWifiTest.network(ConnectivityManager.TYPE_WIFI);
        BackUpActivity backup = BackupOnWifiTest.signedInToBox(library);
        ((CheckBox) backup.findViewById(R.id.chbx_autobackup)).setChecked(true);
        File cloud = new File(app.getDir("box_cloud", 0), "Music_Backup");
        backup.findViewById(R.id.button_backup).performClick();
        // The helper must also have stopped processing, so that the upload of the later song can
        // only come from a separate run.
        Host.idleUntil(() -> BackupOnWifiTest.songsInTheCloud(cloud) == 3 && !BackUpHelper.getInstance().isProcessing, 30000);

        Files.copy(new File("stubs/samples/city_rain.mp3").toPath(), new File(Host.musicFolder(), "later.mp3").toPath());
        LibraryTabs.select(library, 3);
        library.onNavigationItemSelected(new RoboMenuItem(R.id.nav_utils));
        ShadowActivity.IntentForResult settings = shadowOf(library).getNextStartedActivityForResult();
        // Answering the settings screen with RESULT_OK triggers the rescan; the wait below counts
        // four songs, the three samples plus later.mp3.
        shadowOf(library).receiveResult(settings.intent, Activity.RESULT_OK, null);
        Host.idleUntil(() -> app.getDataLoaderInstance().getFullSongList().size() == 4, 20000);

        // The queued backup starts a minute later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // Only later.mp3 is looked for, and the helper must be idle again, so this second run has
        // finished on its own.
        Host.idleUntil(() -> cloud.list((dir, name) -> name.endsWith("later.mp3")).length == 1
                && !BackUpHelper.getInstance().isProcessing, 30000);
    }
}
