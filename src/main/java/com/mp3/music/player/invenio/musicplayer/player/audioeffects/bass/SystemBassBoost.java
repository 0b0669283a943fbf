/*
 * Adapts the platform BassBoost effect to the bass/treble contract. Bass is the only real control:
 * treble always reads 0 and ignores writes.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass;

import android.media.audiofx.BassBoost;

public class SystemBassBoost extends BassBoost implements CustomBassAndTrebleBoost {

    public SystemBassBoost(int priority, int audioSession) throws IllegalArgumentException, UnsupportedOperationException, RuntimeException, IllegalStateException {
        super(priority, audioSession);
    }

    @Override
    public int getBassValue() {
        return getRoundedStrength() / 10;
    }

    @Override
    public void setBassValue(int value) {
        // Maps a 0–100 percentage onto BassBoost's 0–1000 strength: 50 becomes 500, and
        // getBassValue divides by 10 to give 50 back.
        super.setStrength((short) (value * 10));
    }

    @Override
    public void setTrebleValue(int value) {

    }

    @Override
    public int getTrebleValue() {
        return 0;
    }

    @Override
    public void release() {
        super.release();
    }

    @Override
    public int setEnabled(boolean enabled) {
        // Passes through the platform status code from AudioEffect.setEnabled.
        return super.setEnabled(enabled);
    }

    public String getSettingString() {
        // not implemented yet
        return "";
    }
}
