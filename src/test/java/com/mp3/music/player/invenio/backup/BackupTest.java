/*
 * Backs up songs and settings to a cloud, deletes the songs locally, restores them, and checks
 * that the songs and settings are back after the app restarts. The icon and folder fields choose
 * the cloud; BackupOnOneDriveTest sets them in its constructor, which runs before setUp. setUp
 * opens the backup screen from the library drawer without signing in. The content-screen count
 * pauses the backup screen and resumes it afterwards, so the test keeps working on the same backup
 * activity.
 */
package com.mp3.music.player.invenio.backup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.LaunchActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** Box, through its stand-in; BackupOnOneDriveTest runs the same on OneDrive. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {
    /** The cloud's icon on the backup screen, and the folder its stand-in keeps the files in. */
    protected int icon = R.id.icon_box;
    /**
     * Name passed to getDir; the uploaded files land in its Music_Backup subdirectory.
     */
    protected String folder = "box_cloud";

    private AudioListActivity library;
    /**
     * Kept alongside the activity so the content-screen check can pause and resume the backup
     * screen.
     */
    private org.robolectric.android.controller.ActivityController<BackUpActivity> backupScreen;
    private BackUpActivity backup;

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    @Before
    public void setUp() throws Exception {
        Host.register();
        Host.putSamples();
        library = Host.startLibrary();
        Host.bindable(BackUpService.class);
        library.onNavigationItemSelected(new RoboMenuItem(R.id.nav_backup));
        backupScreen = Host.launch(Host.nextStarted(library));
        backup = backupScreen.get();
        Host.settle();
    }

    /**
     * Unlike BackupOnWifiTest.network, this sends no broadcast; it only sets the state before the
     * backup is started.
     */
    private void network(int type) {
        ConnectivityManager connectivity = RingtoneApplication.getApplicationInstance().getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void songsAndSettingsBackedUpComeBackAfterTheyAreDeleted() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // The speed is set back to 1.0 before the restore, so reading 1.5 after the restart can
        // only come from the backup.
        ApplicationPrefrences.getInstance().setAudioSpeed(1.5f);
        // A tab order is all digits, and the deep search switch is a boolean.
        ApplicationPrefrences.getInstance().setTabConfig("053124");
        ApplicationPrefrences.getInstance().setDeepSearchEnabled(true);
        backup.findViewById(icon).performClick();
        Host.settle();
        // Clicking the icon may already sign in, so the login button is pressed only when it has
        // not.
        if (!BackUpHelper.getInstance().isSignInFully())
            backup.findViewById(R.id.btn_log).performClick();
        Host.idleUntil(() -> BackUpHelper.getInstance().isSignInFully(), 10000);
        backup.findViewById(R.id.button_backup).performClick();
        File cloud = new File(RingtoneApplication.getApplicationInstance().getDir(folder, 0), "Music_Backup");
        // The listing is null until the folder exists, hence the null check. The wait also needs
        // the invenioPreferences file and an idle helper.
        Host.idleUntil(() -> cloud.list((dir, name) -> name.endsWith(".mp3")) != null
                && cloud.list((dir, name) -> name.endsWith(".mp3")).length == 3
                && new File(cloud, "invenioPreferences").exists() && !BackUpHelper.getInstance().isProcessing, 60000);
        assertEquals(3, backedUpOnTheContentScreen());
        // A completion notification's text ends with the last successful backup time in dd.MM.yyyy
        // HH:mm, in the default locale, so the stored time is formatted the same way and matched
        // against the end of every notification's text.
        String completed = new java.text.SimpleDateFormat("dd.MM.yyyy HH:mm", java.util.Locale.getDefault())
                .format(BackUpPreferences.getInstance().getLastSuccessBackup());
        assertTrue(shadowOf(RingtoneApplication.getApplicationInstance().getSystemService(android.app.NotificationManager.class))
                .getAllNotifications().stream().anyMatch(notification -> String.valueOf(
                        notification.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).endsWith(completed)));

        ApplicationPrefrences.getInstance().setAudioSpeed(1.0f);
        File[] songs = Host.musicFolder().listFiles((dir, name) -> name.endsWith(".mp3"));
        // Bytes of one song, kept to compare with the restored file.
        byte[] before = Files.readAllBytes(songs[0].toPath());
        for (File song : songs)
            assertTrue(song.delete());
        backup.findViewById(R.id.button_restore).performClick();
        // Waits on the same File objects, so the restore must recreate the songs at their original
        // paths.
        Host.idleUntil(() -> Arrays.stream(songs).allMatch(File::exists) && !BackUpHelper.getInstance().isProcessing, 60000);
        assertArrayEquals(before, Files.readAllBytes(songs[0].toPath()));

        // The restore's dialog starts the app again.
        Host.dialog(backup).findViewById(R.id.btn_positive).performClick();
        Host.bindable(com.mp3.music.player.invenio.MusicService.class);
        Host.launch(Host.nextStarted(backup));
        // The settings are read only after the relaunch, showing that they survived both the
        // restore and the restart.
        assertEquals(1.5f, ApplicationPrefrences.getInstance().getAudioSpeed(), 0.001f);
        assertEquals("053124", ApplicationPrefrences.getInstance().getTabConfig());
        assertTrue(ApplicationPrefrences.getInstance().getDeepSearchEnabled());
    }

    /** How many of the songs that the backup's content screen lists it marks as backed up. */
    private int backedUpOnTheContentScreen() throws Exception {
        // The content screen is started asynchronously, so its intent is polled into a one-element
        // array that the lambda can write to.
        backup.findViewById(R.id.select_backup_content).performClick();
        android.content.Intent[] opened = new android.content.Intent[1];
        Host.idleUntil(() -> (opened[0] = Host.nextStarted(backup)) != null, 10000);
        // The backup screen is paused while the content screen is in front, as it would be on a
        // device.
        backupScreen.pause();
        org.robolectric.android.controller.ActivityController<BackUpContentActivity> contentScreen = Host.launch(opened[0]);
        BackUpContentActivity content = contentScreen.get();
        androidx.viewpager.widget.ViewPager pager = content.findViewById(R.id.viewpager);
        // The list lives in the fragment of the pager's current page; it is laid out so that its
        // child rows exist to be counted.
        androidx.recyclerview.widget.RecyclerView tracks = ((com.mp3.music.player.invenio.backup.ui.ViewPagerAdapter) pager.getAdapter())
                .getItem(pager.getCurrentItem()).getView().findViewById(R.id.listView);
        Host.layout(tracks);
        int marked = 0;
        for (int row = 0; row < tracks.getChildCount(); row++) {
            // A row counts as backed up when its add_to_playlist view is visible.
            if (tracks.getChildAt(row).findViewById(R.id.add_to_playlist).getVisibility() == android.view.View.VISIBLE)
                marked++;
        }
        // Back, to the backup screen.
        contentScreen.pause().stop().destroy();
        backupScreen.resume();
        return marked;
    }
}
