/*
 * Manages the audio effects for one playback session: init records the session id, builds each
 * effect through lazy getters, and applies the stored speed and left/right balance. Subclasses
 * decide whether each effect is available, how the equalizer, loudness enhancer and bass/treble
 * boost are built, and how balance is applied. Reverb and virtualizer are built here from the
 * platform classes. Each getter creates its effect only while its field is null, so release must
 * run before init gets a new session id, or the old effects are kept.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

import com.mp3.music.player.invenio.musicplayer.player.AudioEffectCallback;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.bass.CustomBassAndTrebleBoost;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer.CustomEqualizer;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness.CustomLoudnessEnhancer;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.Utils;

import java.util.UUID;

public abstract class AudioEffects {

    protected CustomLoudnessEnhancer loudnessEnhancer;
    protected CustomBassAndTrebleBoost bassAndTrebleBoost;
    protected CustomEqualizer equalizer;
    protected PresetReverb reverb;
    protected Virtualizer virtualizer;
    /**
     * Effects the device reports, queried once in the constructor; every availability check
     * searches this array.
     */
    protected AudioEffect.Descriptor[] availableEffects;
    protected AudioEffectCallback callback;
    protected ApplicationPrefrences prefrences;
    private int sessionID;
    /**
     * Compared with DefaultAudioEffects.ID in getReverb to decide whether a reverb is created.
     */
    private final int _ID;

    protected AudioEffects(int ID_, AudioEffectCallback callback) {
        this._ID = ID_;
        this.callback = callback;
        availableEffects = AudioEffect.queryEffects();
        prefrences = ApplicationPrefrences.getInstance();
    }

    public int get_ID() {
        return _ID;
    }

    public void init(int session_id) {
        Utils.logForDebug("AAAAAAAAAAAAA", "new session " + session_id);
        this.sessionID = session_id;

        // The equalizer is built here only when the user has it switched on; the other effects are
        // requested on every init.
        if (prefrences.isEqualiser_isChecked()) {
            equalizer = getEqualizer(true);
        }

        loudnessEnhancer = getLoudnessEnhancer(true);
        bassAndTrebleBoost = getBassBoost(true);
        reverb = getReverb(true);
        virtualizer = getVirtualizer(true);
        setAudioSpeed();
        // Balance maps to channel volumes: 0 keeps both at 1, -0.3 gives left 1 and right 0.7, and
        // 0.4 gives left 0.6 and right 1, so the side the balance points to stays at full volume.
        float balance = prefrences.getAudioBalance();
        if (balance == 0) {
            setAudioBalance(1, 1); // centered
        } else if (balance < 0) {
            setAudioBalance(1, balance + 1); // left
        } else {
            setAudioBalance(1 - balance, 1); // right
        }
    }

    /**
     * Linear scan matching each descriptor's type UUID; an empty array gives false.
     */
    protected boolean effectIsAvailable(AudioEffect.Descriptor[] descriptors, UUID effectType) {
        for (AudioEffect.Descriptor descriptor : descriptors) {
            if (descriptor.type.equals(effectType)) {
                return true;
            }
        }
        return false;
    }

    public boolean isVirtualizerAvailable() {
        return effectIsAvailable(availableEffects, AudioEffect.EFFECT_TYPE_VIRTUALIZER);
    }

    public boolean isReverbAvailable() {
        return effectIsAvailable(availableEffects, AudioEffect.EFFECT_TYPE_ENV_REVERB);
    }

    public abstract boolean isLoudnessAvailable();

    public abstract boolean isEqualizerAvailable();

    public abstract boolean isBassBoostAvailable();

    protected abstract CustomEqualizer initEqualizer(int session_id);

    protected abstract CustomLoudnessEnhancer initLoudnessEnhancer(int session_id);

    protected abstract CustomBassAndTrebleBoost initBassAndTrebleBoost(int session_id);

    public abstract void setAudioBalance(float leftVolume, float rightVolume);


    /**
     * Returns the existing equalizer, or with create true builds one when none exists and the
     * subclass reports it available; with create false it never builds, so the result may be null.
     */
    public CustomEqualizer getEqualizer(boolean create) {

        if (equalizer == null && isEqualizerAvailable() && create) {
            equalizer = initEqualizer(sessionID);
            // The subclass init may return null on failure, which leaves the field null so a later
            // call tries again.
            if (equalizer != null) {
                equalizer.setEnabled(prefrences.isEqualiser_isChecked());
                equalizer.applyPreset();
            }
        }
        return equalizer;
    }

    public void setPresetForAudioOutputType(int type, String preset_Id) {


    }

    public CustomLoudnessEnhancer getLoudnessEnhancer(boolean create) {

        if (loudnessEnhancer == null && isLoudnessAvailable() && create) {
            loudnessEnhancer = initLoudnessEnhancer(sessionID);
        }
        return loudnessEnhancer;
    }

    public CustomBassAndTrebleBoost getBassBoost(boolean create) {

        if (bassAndTrebleBoost == null && isBassBoostAvailable() && create) {
            bassAndTrebleBoost = initBassAndTrebleBoost(sessionID);

        }
        return bassAndTrebleBoost;
    }

    public PresetReverb getReverb(boolean create) {

        if (reverb == null && isReverbAvailable() && create) {
            // Reverb is attached only for the platform implementation; for any other _ID this
            // getter keeps returning null.
            if (_ID == DefaultAudioEffects.ID) {
                try {
                    // Built at priority 0 on the session id; if setPreset throws after
                    // construction, reverb stays assigned but is not enabled.
                    reverb = new PresetReverb(0, sessionID);
                    reverb.setPreset((short) prefrences.getEqualizer_ReverbPreset());
                    reverb.setEnabled(true);
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            }
        }
        return reverb;
    }

    public Virtualizer getVirtualizer(boolean create) {

        if (virtualizer == null && isVirtualizerAvailable() && create) {
            try {
                virtualizer = new Virtualizer(0, sessionID);
                virtualizer.setEnabled(true);
                virtualizer.setStrength(prefrences.getEqualizer_VirtualizerStrength());

            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
            }
        }
        return virtualizer;
    }


    public void releaseBassBoost() {
        if (bassAndTrebleBoost != null) {
            bassAndTrebleBoost.release();
            bassAndTrebleBoost = null;
        }
    }

    public void releaseReverb() {
        if (reverb != null) {
            reverb.release();
            reverb = null;
        }
    }

    public void releaseVirtualizer() {
        if (virtualizer != null) {
            virtualizer.release();
            virtualizer = null;
        }
    }

    public void releaseEqualizer() {
        if (equalizer != null) {
            equalizer.setEnabled(false);
            equalizer.release();
            equalizer = null;
        }
        // Lets a subclass rebuild its processing without the equalizer; the base apply does
        // nothing.
        apply();
    }

    public void releaseLoudnessEnhancer() {
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }

    public void setAudioSpeed() {
        callback.setAudioPlaybackSpeed(prefrences.getAudioSpeed());
    }

    /**
     * Each release method nulls its field, so the getters can build fresh effects on the next
     * init.
     */
    public void release() {
        Utils.logForDebug("AAAAa", "release audio effects");
        releaseBassBoost();
        releaseEqualizer();
        releaseLoudnessEnhancer();
        releaseReverb();
        releaseVirtualizer();
    }

    /**
     * Hook for subclasses that must push the combined settings after a change; empty here.
     */
    public void apply() {

    }

    public String getSettingsStringForDebug() {
        return "empty";
    }
}
