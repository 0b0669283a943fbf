/*
 * Robolectric tests that play the sample songs and steer playback from each control the app
 * offers: the song list, the player bar, the full player activity, notification broadcasts,
 * headset key events, the noisy-audio broadcast, the sleep timer's alarm and a home screen widget.
 * Every control acts on the one music service helper the application holds, so the tests read
 * playing state, current song and position back from it. Playback runs asynchronously, so each
 * step waits with Host.idleUntil for the playing flag or the song to change. Some tests also check
 * which engine, ExoPlayer or the native player, ends up playing a file.
 */
package com.mp3.music.player.invenio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.AbstractApplication;
import com.mp3.music.player.invenio.Host;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.services.MediaButtonReceiver;
import com.mp3.music.player.invenio.musicplayer.widget.BigWidgetProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private AudioListActivity library;
    private RingtoneApplication app;
    /**
     * Shared by every control; all assertions read playback state from here.
     */
    private RingtoneApplication.MusicServiceHelper helper;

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
        helper = app.getMusicServiceHelper();
    }

    private RecyclerView tracks() {
        return LibraryTabs.list(library, 3);
    }

    /** Taps the first song and waits until it plays. */
    private Track playFirst() throws Exception {
        tracks().getChildAt(0).performClick();
        Host.idleUntil(() -> helper.isPlaying(), 10000);
        // Returns what the helper is playing, not the tapped row's track, so later comparisons are
        // against the real current song.
        return helper.getSong();
    }

    private void waitForAnother(Track previous) throws Exception {
        // Compares by reference: the wait ends once the helper holds a different Track object and
        // is playing.
        Host.idleUntil(() -> helper.getSong() != previous && helper.isPlaying(), 10000);
    }

    @Test
    public void tappingASongPlaysItAndTheBarShowsIt() throws Exception {
        Track song = playFirst();

        PlayerControllerView bar = app.getPlayerControllerView();
        assertEquals(song.getName(), ((TextView) bar.findViewById(R.id.tvTitle)).getText().toString());
        System.out.println("exo " + helper.useExoPlayer() + " native " + helper.useNativePlayer());
    }

    @Test
    public void tappingTheBarOpensTheFullPlayerOnThePlayingSong() throws Exception {
        Track song = playFirst();

        // The bar's layout opens the full player; its start is captured and launched below.
        app.getPlayerControllerView().findViewById(R.id.player_layout).performClick();

        android.content.Intent next = Host.nextStarted(library);
        assertEquals(MusicPlayerActivity.class.getName(), next.getComponent().getClassName());
        MusicPlayerActivity player = Host.<MusicPlayerActivity>launch(next).get();
        assertEquals(song.getName(), ((TextView) player.findViewById(R.id.tvTitle)).getText().toString());
        // Pressed while playing, play pauses.
        player.findViewById(R.id.btn_play).performClick();
        Host.idleUntil(() -> !helper.isPlaying(), 5000);
    }

    @Test
    public void aFileExoPlayerCantReadPlaysOnTheNativePlayer() throws Exception {
        java.io.File broken = new java.io.File(Host.musicFolder(), "broken.mp3");
        // A file of 4096 bytes with no audio data under an .mp3 name gives ExoPlayer something it
        // cannot read.
        java.nio.file.Files.write(broken.toPath(), new byte[4096]);
        library.refreshDataLoader();
        Host.idleUntil(() -> app.getDataLoaderInstance().getFullSongList().size() == 4, 10000);
        Track target = null;
        // Picks the new track by path; target stays null if the rescan did not list it.
        for (Track track : app.getDataLoaderInstance().getFullSongList()) {
            if (track.getPath().equals(broken.getPath()))
                target = track;
        }

        helper.setEntitySourceForSongList_OR_filteredList(null, target, null, false);
        helper.playSong(target);

        Host.idleUntil(() -> helper.isPlaying(), 10000);
        // Playing at all while the native engine is in use shows the switch happened after
        // ExoPlayer failed.
        assertTrue(helper.useNativePlayer());
    }

    @Test
    public void aWavPlaysOnExoPlayerAndTheNextSongFollows() throws Exception {
        java.io.File wav = new java.io.File(Host.musicFolder(), "low_tone.wav");
        java.nio.file.Files.copy(new java.io.File("stubs/samples/low_tone.wav").toPath(), wav.toPath());
        library.refreshDataLoader();
        Host.idleUntil(() -> app.getDataLoaderInstance().getFullSongList().size() == 4, 10000);
        Track tone = Host.song(wav.getPath());

        helper.setEntitySourceForSongList_OR_filteredList(null, tone, null, false);
        helper.playSong(tone);

        // The host's audio output takes the tone's PCM at once: it ends, and the next song plays,
        // where a WAV ExoPlayer can't read is reported and stops the player.
        Host.idleUntil(() -> helper.getSong() != tone && helper.isPlaying(), 10000);
        assertTrue(helper.useExoPlayer());
    }

    @Test
    public void theBarPlaysTheNextSongPausesAndSeeks() throws Exception {
        Track first = playFirst();
        PlayerControllerView bar = app.getPlayerControllerView();

        bar.findViewById(R.id.btn_next).performClick();
        waitForAnother(first);
        // Ids differ, so the bar moved to another song rather than reloading the same one.
        assertNotEquals(first.getLongId(), helper.getSong().getLongId());

        bar.findViewById(R.id.btn_play).performClick();
        Host.idleUntil(() -> !helper.isPlaying(), 5000);

        helper.seek(3000);
        // Paused, so the position read back is exactly the one sought.
        assertEquals(3000, helper.getPlayerPlaybackPosition());
    }

    @Test
    public void repeatOneReplaysAndShuffleVisitsEverySongOnce() throws Exception {
        Track first = playFirst();
        // With mode 1 a next-song call must bring back the same song.
        helper.setMusicMode(1);
        helper.playNextSong();
        Host.idleUntil(() -> helper.isPlaying(), 5000);
        assertEquals(first.getLongId(), helper.getSong().getLongId());

        helper.setMusicMode(2);
        Set<Long> heard = new HashSet<>();
        heard.add(helper.getSong().getLongId());
        // Two steps after the first song, each required to change the song; three distinct ids out
        // of three samples means none was repeated.
        for (int i = 0; i < 2; i++) {
            Track before = helper.getSong();
            helper.playNextSong();
            waitForAnother(before);
            heard.add(helper.getSong().getLongId());
        }
        assertEquals(3, heard.size());
    }

    @Test
    public void whenTheListEndsPlayIsOfferedAgainAndPlays() throws Exception {
        // Mode 3 lets playback stop at the list's end, which the helper below waits for.
        helper.setMusicMode(3);
        playTheLastToItsEndAndPlayAgain();

        // The native engine, chosen in the settings, plays the song again from its start too.
        library.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.nav_utils));
        // The settings screen is started for a result and launched so its radio button can be
        // clicked.
        android.app.Activity settings = Host.launch(shadowOf(library).getNextStartedActivityForResult().intent).get();
        try {
            settings.findViewById(R.id.rb_playback_native).performClick();
            playTheLastToItsEndAndPlayAgain();
            assertTrue(helper.useNativePlayer());
        } finally {
            // In finally, so the preference is written even when an assertion fails, since the
            // preferences object is reached through a shared instance.
            com.mp3.music.player.invenio.preferences.ApplicationPrefrences.getInstance().setUsedMediaPlayerId(2);
        }
    }

    private void playTheLastToItsEndAndPlayAgain() throws Exception {
        RecyclerView list = tracks();
        // The last child is the last song; with three samples every row is laid out.
        list.getChildAt(list.getChildCount() - 1).performClick();
        Host.idleUntil(() -> helper.isPlaying(), 10000);
        Track last = helper.getSong();

        // Up to 20 s for the last song to run out; the song must still be the last one afterwards.
        Host.idleUntil(() -> !helper.isPlaying(), 20000);
        assertEquals(last, helper.getSong());
        app.getPlayerControllerView().findViewById(R.id.btn_play).performClick();
        Host.idleUntil(() -> helper.isPlaying(), 5000);
        Host.settle();
        // It plays from its start.
        assertTrue(helper.isPlaying());
        assertEquals(last, helper.getSong());
        // Under 3000 ms shows play restarted from the start instead of resuming at the end.
        assertTrue(helper.getPlayerPlaybackPosition() < 3000);
    }

    @Test
    public void theNotificationButtonsControlPlayback() throws Exception {
        Track first = playFirst();

        // Broadcasts use the helper's own action strings, the same the notification buttons send.
        app.sendBroadcast(new Intent(AbstractApplication.AbstractMusicServiceHelper.PLAY_NEXT));
        waitForAnother(first);

        app.sendBroadcast(new Intent(AbstractApplication.AbstractMusicServiceHelper.PLAY_PAUSE));
        Host.idleUntil(() -> !helper.isPlaying(), 5000);
    }

    private static Intent key(int keyCode) {
        // Only key-down events are built.
        return new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void oneHeadsetClickPausesAndTwoPlayTheNextSong() throws Exception {
        Track first = playFirst();
        Context context = app;

        new MediaButtonReceiver().onReceive(context, key(KeyEvent.KEYCODE_HEADSETHOOK));
        Host.idleUntil(() -> !helper.isPlaying(), 5000);

        // Two clicks in a row after the pause must both resume play and skip, since waitForAnother
        // needs a new song that is also playing.
        new MediaButtonReceiver().onReceive(context, key(KeyEvent.KEYCODE_HEADSETHOOK));
        new MediaButtonReceiver().onReceive(context, key(KeyEvent.KEYCODE_HEADSETHOOK));
        waitForAnother(first);
    }

    @Test
    public void unpluggingTheHeadphonesPauses() throws Exception {
        playFirst();

        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

        Host.idleUntil(() -> !helper.isPlaying(), 5000);
    }

    @Test
    public void theSleepTimerStopsPlaybackWhenItsAlarmFires() throws Exception {
        playFirst();

        helper.setTimerToSleep(60_000);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // More than 50 s ahead of now for a 60 s timer leaves room for time spent before the
        // check.
        assertTrue(alarm.triggerAtTime - System.currentTimeMillis() > 50_000);
        // Sending the alarm's PendingIntent directly fires the timer without waiting a minute.
        alarm.operation.send();

        Host.idleUntil(() -> !helper.isPlaying(), 5000);
    }

    /** The host's widget manager, with the partial updates that Robolectric's leaves out. */
    @Implements(AppWidgetManager.class)
    public static class PartialWidgetUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            updateAppWidget(appWidgetId, views);
        }
    }

    @Test
    @Config(shadows = {PartialWidgetUpdates.class, Host.ExplicitBroadcasts.class})
    public void aWidgetShowsThePlayingSongAndItsButtonsActOnThePlayer() throws Exception {
        // createWidget returns the id every later lookup uses.
        int widget = shadowOf(AppWidgetManager.getInstance(app))
                .createWidget(BigWidgetProvider.class, R.layout.player_widget_big_layout);
        // Looks the widget's view up at each tap, so the tap acts on the view from the latest
        // update.
        java.util.function.IntConsumer tap = id -> shadowOf(AppWidgetManager.getInstance(app))
                .getViewFor(widget).findViewById(id).performClick();

        Track song = playFirst();

        // The widget's title catching up with the playing song shows the provider's updates reach
        // it.
        Host.idleUntil(() -> song.getName().equals(((TextView) shadowOf(AppWidgetManager.getInstance(app))
                .getViewFor(widget).findViewById(R.id.tvTitle)).getText().toString()), 5000);
        tap.accept(R.id.btn_next);
        waitForAnother(song);
        Track second = helper.getSong();
        tap.accept(R.id.btn_prev);
        waitForAnother(second);
        // Prev after next returns to the first song.
        assertEquals(song, helper.getSong());
        tap.accept(R.id.btn_play);
        Host.idleUntil(() -> !helper.isPlaying(), 5000);
        tap.accept(R.id.parent_layout);
        Host.settle();
        // Tapping the widget's body opens the library activity.
        assertEquals(AudioListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
