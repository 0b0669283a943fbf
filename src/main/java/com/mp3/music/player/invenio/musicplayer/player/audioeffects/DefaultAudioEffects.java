/*
 * Platform-backed effect set: availability comes from the device's effect descriptors, and each
 * effect is built through a system wrapper class on the session id. An error while building an
 * effect is logged, and the effect comes back null. Balance goes straight to the player callback's
 * volume.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects;

import android.media.audiofx.AudioEffect;
import android.os.Build;
import android.os.Looper;

import com.mp3.music.player.invenio.musicplayer.player.AudioEffectCallback;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass.CustomBassAndTrebleBoost;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass.SystemBassBoost;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.CustomEqualizer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.SystemNativeEqualizer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness.CustomLoudnessEnhancer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness.SystemLoudnessEnhancer;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.Utils;

public class DefaultAudioEffects extends AudioEffects {
    /**
     * Also read by AudioEffects.getReverb, where only this value gets a reverb.
     */
    public static int ID = 0;

    public DefaultAudioEffects(AudioEffectCallback cal) {
        super(ID, cal);
    }

    @Override
    protected CustomLoudnessEnhancer initLoudnessEnhancer(int session_id) {
        SystemLoudnessEnhancer enhancer = null;
        // The loudness enhancer needs API level 19 and a device descriptor for it; otherwise null
        // is returned and the base getter's field stays null.
        if (Build.VERSION.SDK_INT >= 19) {
            if (effectIsAvailable(availableEffects, AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER)) {
                try {
                    enhancer = new SystemLoudnessEnhancer(session_id);
                    // Gain comes from the system-loudness preference, which is separate from the
                    // FFmpeg gain.
                    enhancer.setTargetGain(ApplicationPrefrences.getInstance().getSystemLoudnessGain(), 2);
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            }
        }
        return enhancer;
    }

    @Override
    protected CustomBassAndTrebleBoost initBassAndTrebleBoost(int session_id) {
        CustomBassAndTrebleBoost trebleAndBassBoost = null;
        try {

            trebleAndBassBoost = new SystemBassBoost(0, session_id);
            // The boost is created whenever construction succeeds, but it is enabled and given a
            // strength only if the bass-boost preference is checked.
            trebleAndBassBoost.setEnabled(prefrences.isEqualizer_bassboostIsChecked());
            if (prefrences.isEqualizer_bassboostIsChecked()) {
                trebleAndBassBoost.setBassValue(ApplicationPrefrences.getInstance().getEqualizer_BassboostStrength());
            }

        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
        return trebleAndBassBoost;
    }

    @Override
    protected CustomEqualizer initEqualizer(int session_id) {
        SystemNativeEqualizer equalizer = null;
        Utils.logForDebug("AAAAAAAAAA", "session id " + session_id + "   " + Looper.myLooper());
        // Repeats the descriptor check the base getter already made; an exception from the system
        // equalizer is printed and null is returned.
        if (isEqualizerAvailable()) {
            try {
                equalizer = new SystemNativeEqualizer(0, session_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return equalizer;
    }

    @Override
    public boolean isEqualizerAvailable() {
        return effectIsAvailable(availableEffects, AudioEffect.EFFECT_TYPE_EQUALIZER);
    }

    @Override
    public boolean isLoudnessAvailable() {
        return effectIsAvailable(availableEffects, AudioEffect.EFFECT_TYPE_LOUDNESS_ENHANCER);
    }

    @Override
    public boolean isBassBoostAvailable() {
        return effectIsAvailable(availableEffects, AudioEffect.EFFECT_TYPE_BASS_BOOST);
    }

    @Override
    public void setAudioBalance(float leftVolume, float rightVolume) {
        // Receives the volumes that init works out from the balance preference, each at most 1.
        callback.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void releaseLoudnessEnhancer() {
        // Releasing and clearing the field lets getLoudnessEnhancer(true) build a new enhancer
        // later.
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }
}
