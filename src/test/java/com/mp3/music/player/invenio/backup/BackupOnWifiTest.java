/*
 * Checks that a backup limited to Wi-Fi holds off while the active network is mobile data, and
 * runs once Wi-Fi is reported. The static helpers are shared with AutoBackupTest. network fakes
 * the connectivity state, songsInTheCloud counts uploaded mp3 files, and signedInToBox opens the
 * backup screen from the library drawer and signs in to Box.
 */
package com.mp3.music.player.invenio.backup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BackupOnWifiTest {
    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    /**
     * Sets Robolectric's active network and then broadcasts CONNECTIVITY_ACTION, so registered
     * receivers hear of the change; BackupTest's own network method only sets the state.
     */
    static void network(int type) {
        RingtoneApplication app = RingtoneApplication.getApplicationInstance();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    static int songsInTheCloud(File cloud) {
        String[] names = cloud.list((dir, name) -> name.endsWith(".mp3"));
        // File.list returns null when the directory does not exist yet, as before the first
        // upload, and that counts as zero.
        return names == null ? 0 : names.length;
    }

    /** The backup screen, opened from the library's drawer and signed in to Box. */
    static BackUpActivity signedInToBox(AudioListActivity library) throws Exception {
        // Made bindable before the drawer item is clicked, so it is in place when the backup
        // screen starts.
        Host.bindable(BackUpService.class);
        library.onNavigationItemSelected(new RoboMenuItem(R.id.nav_backup));
        BackUpActivity backup = Host.<BackUpActivity>launch(Host.nextStarted(library)).get();
        backup.findViewById(R.id.icon_box).performClick();
        backup.findViewById(R.id.btn_log).performClick();
        // Sign-in completes asynchronously; waiting here lets callers press the backup button
        // straight away.
        Host.idleUntil(() -> BackUpHelper.getInstance().isSignInFully(), 10000);
        return backup;
    }

    @Test
    public void aWifiOnlyBackupWaitsOnMobileDataAndRunsWhenWifiReturns() throws Exception {
        Host.register();
        Host.putSamples();
        AudioListActivity library = Host.startLibrary();
        network(ConnectivityManager.TYPE_MOBILE);
        BackUpActivity backup = signedInToBox(library);
        File cloud = new File(RingtoneApplication.getApplicationInstance().getDir("box_cloud", 0), "Music_Backup");

        backup.findViewById(R.id.button_backup).performClick();
        // A real three-second sleep and a settle give the backup time to run if it did not hold
        // back; zero files afterwards shows that it waited.
        Thread.sleep(3000);
        Host.settle();
        assertEquals(0, songsInTheCloud(cloud));

        network(ConnectivityManager.TYPE_WIFI);
        // Only the network changes between the two phases, so these three uploads come from the
        // held backup starting once Wi-Fi is reported.
        Host.idleUntil(() -> songsInTheCloud(cloud) == 3 && !BackUpHelper.getInstance().isProcessing, 30000);
    }
}
