/*
 * Common contract for bass and treble controls: percentage-style values, an enable switch, a
 * filter setting string and release.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass;

public interface CustomBassAndTrebleBoost {

    boolean getStrengthSupported();

    int getBassValue();

    int getTrebleValue();

    void setBassValue(int value);

    void setTrebleValue(int value);

    int setEnabled(boolean enabled);

    String getSettingString();

    void release();
}
