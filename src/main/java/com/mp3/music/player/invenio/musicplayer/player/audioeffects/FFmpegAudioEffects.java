/*
 * Expresses every effect as part of one FFmpeg filter-graph string that is passed to native code.
 * Each effect type reports as available, so each getter builds its FFmpeg wrapper. The balance is
 * kept in two fields instead of going to the player. Every change ends in apply, which rebuilds
 * the whole string from the non-null effects and either installs it or turns filtering off when
 * nothing is active.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects;

import com.mp3.music.player.invenio.musicplayer.player.AudioEffectCallback;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass.CustomBassAndTrebleBoost;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass.FfmpegBassAndTrebleBoost;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.CustomEqualizer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.FFmpegNativeEqualizer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness.CustomLoudnessEnhancer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness.FFmpegLoudnessEnhancer;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.Utils;

public class FFmpegAudioEffects extends AudioEffects {
    private final String LOG_TAG = getClass().getSimpleName();
    public static int ID = 1;
    /**
     * Per-channel gains for the pan filter; when both are 1, no pan filter is added.
     */
    private float leftVolume = 1;
    private float rightVolume = 1;

    public FFmpegAudioEffects(AudioEffectCallback audioEffectCallback) {
        super(ID, audioEffectCallback);

    }


    /**
     * Always true, so the base getters build these effects whenever create is true, whatever the
     * device's effect list holds.
     */
    @Override
    public boolean isLoudnessAvailable() {
        return true;
    }

    @Override
    public boolean isEqualizerAvailable() {
        return true;
    }

    @Override
    public boolean isBassBoostAvailable() {
        return true;
    }

    @Override
    protected CustomLoudnessEnhancer initLoudnessEnhancer(int session_id) {
        FFmpegLoudnessEnhancer fFmpegAudioEffects = new FFmpegLoudnessEnhancer(this);
        fFmpegAudioEffects.setTargetGain(ApplicationPrefrences.getInstance().getFFmpegLoudnessGain(), 2);
        return fFmpegAudioEffects;
    }

    @Override
    protected CustomBassAndTrebleBoost initBassAndTrebleBoost(int session_id) {
        FfmpegBassAndTrebleBoost ffmpegBassAndTrebleBoost = new FfmpegBassAndTrebleBoost(this);
        ffmpegBassAndTrebleBoost.setBassValue(prefrences.getFFmpegBassValue());
        ffmpegBassAndTrebleBoost.setTrebleValue(prefrences.getFFmpegTrebleValue());
        return ffmpegBassAndTrebleBoost;
    }

    /**
     * No preset is set here because the base getEqualizer enables the equalizer and calls
     * applyPreset after this returns.
     */
    @Override
    protected CustomEqualizer initEqualizer(int session_id) {
        FFmpegNativeEqualizer fFmpegNativeEqualizer = new FFmpegNativeEqualizer(this);
        return fFmpegNativeEqualizer;
    }
    @Override
    public void setAudioBalance(float leftVolume, float rightVolume) {
        // Stored rather than forwarded, then applied at once so the pan filter reflects the new
        // balance.
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
        apply();
    }

    @Override
    public void apply() {
        String settings = getSettings();


        // An empty chain means no effect is active, so the native graph is disabled instead of
        // being given an empty filter.
        if (!settings.isEmpty()) {
            updateFilterGraph(settings);
        } else {
            disableFilterGraph();
        }


    }

    // Builds a comma-separated FFmpeg filter chain from the active effects
    private String getSettings() {
        // The order of these blocks fixes the filter sequence: equalizer, loudness, pan, then
        // bass/treble.
        String settings = "";
        if (equalizer != null) {
            settings = settings + equalizer.getEqualizerSettingString();
        }
        if (loudnessEnhancer != null) {
            if (!settings.isEmpty()) {
                settings = settings + ",";
            }
            settings = settings + loudnessEnhancer.getSettingString();
        }

        if (leftVolume != 1 || rightVolume != 1) {
            if (!settings.isEmpty()) {
                settings = settings + ",";
            }
            // For left 1 and right 0.7 this appends pan=stereo|c1=0.7*c1|c0=1.0*c0, scaling each
            // channel by its own factor.
            settings = settings + "pan=stereo|c1=" + rightVolume + "*c1|c0=" + leftVolume + "*c0";
        }

        if (bassAndTrebleBoost != null) {
            if (!settings.isEmpty()) {
                settings = settings + ",";
            }
            settings = settings + bassAndTrebleBoost.getSettingString();
        }
        Utils.logForDebug(LOG_TAG, ">>>>> " + settings);


        return settings;
    }

    @Override
    public String getSettingsStringForDebug() {
        return getSettings();
    }

    /**
     * Declared native, so a library providing it must be loaded before apply runs.
     */
    private native void updateFilterGraph(String settings);

    private native void disableFilterGraph();



    @Override
    public void setPresetForAudioOutputType(int type, String preset_Id) {

        // Forwarded only when an equalizer exists; otherwise the call is ignored.
        if (equalizer != null) {
            equalizer.setPresetForAudioOutputType(type, preset_Id);
        }


    }
}
