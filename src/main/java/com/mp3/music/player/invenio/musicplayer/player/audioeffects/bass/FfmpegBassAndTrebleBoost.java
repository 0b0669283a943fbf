/*
 * Software bass and treble control. Each gain is stored as an integer from 0 to 20 and exposed as
 * a 0–100 percentage. Every change asks the shared AudioEffects to reapply, so it can read the new
 * FFmpeg filter text from getSettingString.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass;

import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;

public class FfmpegBassAndTrebleBoost implements CustomBassAndTrebleBoost {

    private int bassValue = 0;
    private int trebleValue = 0;
    private final int MAX_VALUE = 20;
    private AudioEffects audioEffects;

    public FfmpegBassAndTrebleBoost(AudioEffects audioEffects) {
        this.audioEffects = audioEffects;
    }

    @Override
    public boolean getStrengthSupported() {
        return true;
    }

    @Override
    public int setEnabled(boolean enabled) {
        return 1;
    }

    /**
     * bass strength is stored from 0 to 20 and returned as a percentage
     */
    @Override
    public int getBassValue() {
        return (int) ((float) bassValue / (float) MAX_VALUE * 100f);
    }

    @Override
    public int getTrebleValue() {
        return (int) ((float) trebleValue / (float) MAX_VALUE * 100f);
    }

    @Override
    public void setBassValue(int value) {
        // Integer division truncates: 33 gives 660 / 100 = 6, which getBassValue then reports as 6
        // / 20 * 100 = 30.
        bassValue = value * MAX_VALUE / 100;
        audioEffects.apply();
    }

    @Override
    public void setTrebleValue(int value) {
        trebleValue = value * MAX_VALUE / 100;
        audioEffects.apply();
    }

    public String getSettingString() {
        return "treble=g=" + trebleValue + ",bass=g=" + bassValue;
    }

    @Override
    public void release() {
        // The setters call apply on this reference, so they must not run after release.
        audioEffects = null;
    }
}
