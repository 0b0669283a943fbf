/*
 * Forwards headphone-unplug and media key broadcasts to the application's music service helper, or
 * opens the audio list activity when no helper exists yet. Play, play/pause and headset-hook
 * presses are counted in the shared static counter. The first press schedules a check after
 * MusicServiceCallback's 300 ms click delay. That check plays on one press or skips forward on
 * two, then resets the counter. Previous and next keys act immediately, and pause and stop keys
 * pause playback.
 */
package com.mp3.music.player.invenio.musicplayer.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;

import com.mp3.music.player.invenio.AbstractApplication;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;

public class MediaButtonReceiver extends BroadcastReceiver {

    // Static: the system makes a new receiver for each broadcast, and the clicks of one press
    // sequence arrive in separate broadcasts.
    private static int clickId = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The helper is fetched on every broadcast; a null helper means there is no service to
        // control, so the press only brings up the UI.
        final AbstractApplication.AbstractMusicServiceHelper helper = RingtoneApplication.getApplicationInstance().getMusicServiceHelper();

        if (helper == null) {
            Intent activityInit = new Intent(context, AudioListActivity.class);
            // A receiver's context is not an Activity, so starting an activity from it requires
            // FLAG_ACTIVITY_NEW_TASK.
            activityInit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityInit);
            return;
        }
        // The system sends this when audio is about to move to the speaker, such as when
        // headphones are unplugged, so playback pauses instead of playing aloud.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
            helper.pausePlayer();
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // Key presses are dropped while the player is still preparing a track.
            if (helper.isPreparingNow()) return;
            final KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            if (event == null) return;
            // Only the down event is handled, so each physical press is counted once rather than
            // twice.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case (KeyEvent.KEYCODE_HEADSETHOOK):
                    case (KeyEvent.KEYCODE_MEDIA_PLAY):
                    case (KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE):
                        // a single click toggles playback, a double click skips to the next track
                        clickId++;
                        // Only the first click schedules the check, and later clicks inside the
                        // window just raise the count. For example, two presses 200 ms apart leave
                        // clickId at 2 when the check runs, so the next song plays. Three presses
                        // leave it at 3, which matches neither branch and only resets.
                        if (clickId == 1)
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (clickId == 1)
                                        helper.playSong();
                                    else if (clickId == 2) {
                                        // A double click does not skip when there is no current
                                        // song or the song is a URI track.
                                        if (helper.getSong() != null
                                                && !EntityUtils.getInstance().isUriTrack(helper.getSong()))
                                            helper.playNextSong();
                                    }
                                    // Resetting here lets the next press start a fresh sequence.
                                    clickId = 0;
                                }

                            }, MusicServiceCallback.DELAY_MILLISEC_BETWEEN_HEADSET_CLICK);
                        break;
                    case (KeyEvent.KEYCODE_MEDIA_PREVIOUS):
                        {
                            // Returning here ends the broadcast just as break would.
                            if (helper.getSong() == null) return;
                            if (!EntityUtils.getInstance().isUriTrack(helper.getSong()))
                                helper.playPrevSong();
                            break;
                        }
                    case (KeyEvent.KEYCODE_MEDIA_NEXT):
                        {
                            if (helper.getSong() == null) return;
                            if (!EntityUtils.getInstance().isUriTrack(helper.getSong()))
                                helper.playNextSong();
                            break;
                        }
                    // Stop is treated like pause, so the player is paused rather than released.
                    case (KeyEvent.KEYCODE_MEDIA_PAUSE):
                    case (KeyEvent.KEYCODE_MEDIA_STOP):
                        {
                            helper.pausePlayer();
                            break;
                        }
                }
            }
        }
    }
}
