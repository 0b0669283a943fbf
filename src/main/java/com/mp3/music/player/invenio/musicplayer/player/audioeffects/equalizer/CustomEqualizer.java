/*
 * Contract shared by equalizer backends: band count, range and levels, named presets with a manual
 * slot, user-created presets bound to audio outputs, persistence of preset data, and a filter
 * string for the current curve.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer;

public interface CustomEqualizer {

    void release();

    short getNumberOfBands();

    short[] getBandLevelRange();

    short getBandLevel(short band);

    float getHumanReadableBandLevel(short band);

    void setBandLevel(short band, short levelInHtz);

    short getNumberOfEQPresets();

    String getNameOfPreset(short preset);

    void usePreset(int preset);

    void copyCurrentPresetToManual();

    String getCenterFrequence(short band);

    int setEnabled(boolean b);

    String getEqualizerSettingString();

    String getBandLevelsFromPreferences();

    void saveNewSettings();

    void applyPreset();

    int getID();

    void createNewManualPreset(String newPresetName, String[] stringMap);

    void resetCurrentPreset();

    int getManualPresetPosition();

    int getCurrentPresetID();

    void deleteCurrentManuaPreset();

    void editCurrentManualPreset(String newPresetName, String[] stringMap);

    short getCurrentPresetPosition();

    void setPresetForAudioOutputType(int type, String deviceName);

    /**
     * In the FFmpeg backend, indices 0–2 of this array mark speaker, headphones and default
     * Bluetooth, and Bluetooth device names follow them.
     */
    String[] getOutputConfigForCurrentPreset();
}
