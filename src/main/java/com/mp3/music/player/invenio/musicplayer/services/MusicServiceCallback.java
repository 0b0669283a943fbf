/*
 * Declares the integer codes passed with a track to onPlaybackEvent. It also holds the click
 * window that MediaButtonReceiver uses to group headset presses.
 */
package com.mp3.music.player.invenio.musicplayer.services;

import com.mp3.music.player.invenio.musicplayer.models.Track;

public interface MusicServiceCallback {

    /**
     * Event codes use each value from 1 to 15 exactly once, so a new code needs an unused value.
     */
    int PLAY_SONG_CLICK = 6;
    int START_SONG = 1;
    int RESUME_SONG = 2;
    int STOP_SONG = 3;
    int PAUSE_SONG = 4;
    int CHANGE_MODE = 5;
    int UPDATE_SONG_INFO = 8;
    int STOP_FOREGROUND = 7;

    int SONG_CORRUPTED = 9;

    int NOT_SONG_FILE = 11;
    int NOT_SUPPORTED_FORMAT = 12;
    /**
     * This is a time in milliseconds, not an event code; presses arriving within it count as one
     * multi-click.
     */
    int DELAY_MILLISEC_BETWEEN_HEADSET_CLICK = 300;
    int SONG_PREPARE_FAILED = 10;

    int MEDIA_PLAYER_REINIT = 14;
    int MEDIA_PLAYER_RELEASE = 15;
    int AUDIO_OUTPUT_CHANGED = 13;

    void onPlaybackEvent(final Track track, int playbackEvent);
}
