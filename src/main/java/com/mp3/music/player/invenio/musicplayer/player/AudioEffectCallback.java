/*
 * Callback for applying an aux effect mode, a playback speed and left/right volume to a player.
 */
package com.mp3.music.player.invenio.musicplayer.player;

public interface AudioEffectCallback {
    void applyaux(int audiomode);

    void setAudioPlaybackSpeed(float speed);
    void setVolume(float left,float right);
}
