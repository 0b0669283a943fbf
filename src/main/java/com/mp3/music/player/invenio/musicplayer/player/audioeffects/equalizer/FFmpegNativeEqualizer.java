/*
 * Ten-band software equalizer that turns the selected preset's decibel gains into an FFmpeg
 * firequalizer filter string. The Presets collection is read from JSON in ApplicationPrefrences at
 * construction and written back as JSON after most edits. Methods that change the active curve set
 * currentPreset, rebuild currentEqualizerFilter and call audioEffects.apply, so the player can
 * fetch the new string through getEqualizerSettingString. Band levels cross the interface as
 * shorts in tenths of a decibel.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer;

import com.google.gson.Gson;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;
import com.mp3.music.player.invenio.musicplayer.player.audioeffects.FFmpegAudioEffects;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.Utils;

import java.util.regex.Pattern;

public class FFmpegNativeEqualizer implements CustomEqualizer {

    private final String LOG_TAG = getClass().getSimpleName();
    public static final int ID = 1;
    // it should be in HZ
    private final int[] bands = new int[]{31, 63, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    /**
     * getEqualizerStringPreset fills each %HZ/%G pair in order, giving entries such as
     * entry(31,0.0) for the first band.
     */
    private final String EQUALIZER_FFMPEG_FILTER = "firequalizer=gain='gain_interpolate(f)':gain_entry='entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G);entry(%HZ,%G)':multi=on:zero_phase=on:min_phase=on";
    private final double[] defaultQualityFactors = new double[]{0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6, 0.6};
    private String currentEqualizerFilter;
    private AudioEffects audioEffects;

    private Presets.Preset currentPreset;

    private boolean enabled = true;

    private Presets presets;
    private final int BAND_RATIO = 10;

    public FFmpegNativeEqualizer(FFmpegAudioEffects audioEffects) {
        this.audioEffects = audioEffects;
        // If the stored JSON is absent, unreadable or parses to null, presets ends up as the
        // built-in default set; the finally block covers the exception path.
        try {
            String bandsLevels = ApplicationPrefrences.getInstance().getFfmpegEqualizerBandsLevels();
            presets = new Gson().fromJson(bandsLevels, Presets.class);

            if (presets == null) presets = new Presets();
        } catch (Exception ignored) {
            Utils.printStackTraceOnlyForDebug(ignored);
        } finally {
            if (presets == null) presets = new Presets();
        }

        currentPreset = presets.getCurrentPreset();
        currentEqualizerFilter = getEqualizerStringPreset(currentPreset.values, defaultQualityFactors);
    }

    @Override
    public short getNumberOfBands() {
        return (short) bands.length;
    }

    @Override
    public short[] getBandLevelRange() {
        // The range is ±90 tenths, so each band can move at most ±9 dB.
        return new short[]{-90, 90};
    }

    @Override
    public short getBandLevel(short band) {
        return (short) (currentPreset.values[band] * BAND_RATIO);
    }

    @Override
    public void setBandLevel(short band, short levelInHtz) {
        // Converts tenths to dB, so 45 becomes 4.5. If a built-in preset is selected, Presets
        // redirects the edit to the manual preset, so currentPreset can change here.
        float currentGainInDb = levelInHtz / (float) BAND_RATIO;
        currentPreset = presets.setBandLevel(band, currentGainInDb);
        currentEqualizerFilter = getEqualizerStringPreset(currentPreset.values, defaultQualityFactors);
        saveNewSettings();
        audioEffects.apply();
    }

    @Override
    public short getNumberOfEQPresets() {
        return (short) presets.size();
    }

    @Override
    public String getNameOfPreset(short preset) {
        Presets.Preset p = presets.getPresetByPosition(preset);
        return p.getName();
    }

    @Override
    public void usePreset(int preset) {
        // An out-of-range position falls back to the first preset. Reselecting the preset that is
        // already current does nothing.
        if (preset >= presets.size()) preset = 0;
        Presets.Preset presetByName = presets.getPresetByPosition(preset);
        if (currentPreset.ID == presetByName.ID) return;

        currentPreset = presets.setSelectedPreset(preset);
        currentEqualizerFilter = getEqualizerStringPreset(currentPreset.values, defaultQualityFactors);
        audioEffects.apply();
        saveNewSettings();
    }

    @Override
    public void copyCurrentPresetToManual() {
        // Overwrites the manual preset's gains with a copy of the current curve. Nothing is saved
        // or applied here.
        presets.copyCurrentPresetToManual(currentPreset);
    }

    @Override
    public String getCenterFrequence(short band) {
        // Frequencies of 1000 Hz and above are divided by 1000 and given a suffix from resources,
        // so 2000 gives "2" plus that suffix; lower ones print as plain numbers.
        if (bands[band] >= 1000)
            return bands[band] / 1000 + RingtoneApplication.getApplicationInstance().getCustomString(R.string.ahsbnduto_rab);
        else return String.valueOf(bands[band]);
    }

    @Override
    public int setEnabled(boolean enabled) {
        this.enabled = enabled;
        // When enabled is false, the rebuild yields an empty filter string, so the player gets no
        // equalizer stage. The return value is always 1.
        currentEqualizerFilter = getEqualizerStringPreset(currentPreset.values, defaultQualityFactors);
        audioEffects.apply();
        return 1;
    }

    @Override
    public float getHumanReadableBandLevel(short band) {
        return getBandLevel(band) / (float) BAND_RATIO;
    }

    @Override
    public void release() {
        // Several setters call apply on this reference, so the equalizer must not be changed after
        // release.
        audioEffects = null;
    }

    /**
     * @param gains         in Db - can be negative
     * @param qualityFactor per-band quality factors
     */
    String getEqualizerStringPreset(float[] gains, double[] qualityFactor) {
        String result = "";
        if (!enabled) return result;

        // A gains array whose length differs from the ten bands is replaced by the flat curve, so
        // no placeholder is left unfilled.
        if (gains.length != bands.length)
            return getEqualizerStringPreset(presets.getFlatPreset().values, defaultQualityFactors);

        result = EQUALIZER_FFMPEG_FILTER;
        // Each replaceFirst fills the leftmost remaining placeholder, so band i receives gains[i].
        // With the rock curve, the second entry becomes entry(63,1.0).
        for (int i = 0; i < gains.length; i++) {
            result = result.replaceFirst(Pattern.quote("%HZ"), String.valueOf(bands[i]));
            result = result.replaceFirst(Pattern.quote("%Q"), String.valueOf(qualityFactor[i]));
            result = result.replaceFirst(Pattern.quote("%G"), String.valueOf(gains[i]));
        }

        return result;
    }

    @Override
    public String getEqualizerSettingString() {
        // Returns the string cached by the last rebuild, which reflects the enabled flag at that
        // time.
        return currentEqualizerFilter;
    }

    @Override
    public String getBandLevelsFromPreferences() {
        String bands = ApplicationPrefrences.getInstance().getFfmpegEqualizerBandsLevels();
        return bands;
    }

    @Override
    public void saveNewSettings() {
        // Serializes the whole Presets object, including user presets and output assignments; Gson
        // skips its transient constants.
        String bands = new Gson().toJson(presets);
        ApplicationPrefrences.getInstance().setFFmpegEqualizerBandLvls(bands);
    }

    @Override
    public void applyPreset() {
        short currentPresetPosition = getCurrentPresetPosition();
        usePreset(currentPresetPosition);
    }

    @Override
    public int getManualPresetPosition() {
        return presets.getManualPresetPosition();
    }

    @Override
    public void createNewManualPreset(String newPresetName, String[] stringMap) {
        // The new preset clones the current gains, so the cached filter string stays valid without
        // a rebuild.
        currentPreset = presets.createNewPreset(newPresetName, currentPreset, stringMap);
        saveNewSettings();
    }

    @Override
    public void resetCurrentPreset() {
        // Zeroes the current preset's gains, then rebuilds the filter, saves and reapplies.
        presets.resetPresetValues(currentPreset);
        currentEqualizerFilter = getEqualizerStringPreset(currentPreset.values, defaultQualityFactors);
        saveNewSettings();
        audioEffects.apply();
    }

    @Override
    public int getCurrentPresetID() {
        return currentPreset.ID;
    }

    @Override
    public void deleteCurrentManuaPreset() {
        // Only user-created presets, whose IDs are above the manual preset's ID, can be deleted;
        // the built-ins and the manual preset stay. After a deletion the manual preset becomes
        // current.
        if (currentPreset.ID > presets.getManualPresetID()) {
            presets.remove(currentPreset);
            currentPreset = presets.getManualPreset();
            currentEqualizerFilter = getEqualizerStringPreset(currentPreset.values, defaultQualityFactors);
            saveNewSettings();
            audioEffects.apply();
        }
    }

    @Override
    public void editCurrentManualPreset(String newPresetName, String[] stringMap) {
        currentPreset = presets.editCurrentPreset(newPresetName, stringMap);
        saveNewSettings();
    }

    @Override
    public short getCurrentPresetPosition() {
        int p = presets.getPresetPosition(currentPreset);
        if (p == -1) {
            // means that preset is deleted for some reason. Take the default
            currentPreset = presets.getFlatPreset();
            p = presets.getPresetPosition(currentPreset);
        }

        return (short) p;
    }

    @Override
    public void setPresetForAudioOutputType(int type, String deviceName) {
        // Switches to the preset assigned to the given output type or Bluetooth device, or else to
        // the default one. The choice is not saved here.
        currentPreset = presets.initPresetForCurrentAudioOutput(type, deviceName);
        currentEqualizerFilter = getEqualizerStringPreset(currentPreset.values, defaultQualityFactors);
        audioEffects.apply();
    }

    @Override
    public String[] getOutputConfigForCurrentPreset() {
        String[] result = presets.getConfigForSelectedPreset();
        return result;
    }

    @Override
    public int getID() {
        return ID;
    }
}
