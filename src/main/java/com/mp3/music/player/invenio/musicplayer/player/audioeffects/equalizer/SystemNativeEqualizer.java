/*
 * Wraps the platform Equalizer so the rest of the player sees band levels in whole decibels and
 * centre frequencies in hertz, and adds one manual preset after the device's built-in ones. The
 * selected preset index and the manual band levels are kept in application preferences.
 * saveNewSettings writes the current levels there as one "@"-joined string. applyPreset reads the
 * index back and either selects a built-in preset or restores those stored levels band by band.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.equalizer;

import android.media.audiofx.Equalizer;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;

import java.util.Arrays;

public class SystemNativeEqualizer extends Equalizer implements CustomEqualizer
{
   public static final int ID = 2;
   /**
    * Separates band levels in the stored string, e.g. "3@-2@0"; split treats it as a regex, where
    * "@" has no special meaning.
    */
   private static final String DELIMITER = "@";

   public SystemNativeEqualizer(int priority, int audioSession) throws IllegalArgumentException, IllegalStateException, RuntimeException, UnsupportedOperationException {
      super(priority, audioSession);
   }

   public int getID()
   {
      return ID;
   }

   public String[] getOutputConfigForCurrentPreset()
   {
      return new String[0];
   }

   public String getEqualizerSettingString()
   {
      return null;
   }

   public short getNumberOfBands() {
      return super.getNumberOfBands();
   }

   public short getBandLevel(short band) {
      // Platform levels are in millibels, and integer division truncates toward zero, so -1550 mB
      // is reported as -15 dB.
      return (short) (super.getBandLevel(band) / 100);
   }

   public short[] getBandLevelRange() {
      short[] output = new short[2];
      short[] superRange = super.getBandLevelRange();
      // Same scaling as getBandLevel, so a platform range of -1500..1500 mB is reported as
      // -15..15.
      output[0] = (short) (superRange[0] / 100);
      output[1] = (short) (superRange[1] / 100);
      return output;
   }

   public short getNumberOfEQPresets() {
      //we add one manual preset
      return (short) (super.getNumberOfPresets() + 1);
   }

   public String getNameOfPreset(short preset) {
      // The index equal to the built-in preset count is the manual preset, matching
      // getManualPresetPosition; any higher index gets the same name.
      if(preset >= super.getNumberOfPresets())
         return RingtoneApplication.getApplicationInstance().getCustomString(R.string.spe__eezraneeirla_maqtlumnua);

      return super.getPresetName(preset);
   }

   public void usePreset(int p) {
      // Out-of-range indexes, including the manual position, are ignored and leave the band levels
      // unchanged.
      if (p >= 0 && p < super.getNumberOfPresets())
         super.usePreset((short) p);
   }

   public void setBandLevel(short band, short level) {
      // Inverse of getBandLevel: -15 dB is sent as -1500 mB.
      super.setBandLevel(band, (short) (level * 100));
   }

   public String getCenterFrequence(short band) {
      // The platform reports centre frequencies in milliHertz, so 60000 becomes "60".
      return String.valueOf(super.getCenterFreq(band) / 1000);
   }

   public int setEnabled(boolean status) {
      return super.setEnabled(status);
   }

   public void release() {
      super.release();
   }

   public void setPresetForAudioOutputType(int outputType, String preset)
   {

   }

   public int getManualPresetPosition()
   {
      return super.getNumberOfPresets();
   }

   public void resetCurrentPreset()
   {

   }

   public float getHumanReadableBandLevel(short bandPosition)
   {
      return getBandLevel(bandPosition);
   }

   public void createNewManualPreset(String presetName, String[] bands)
   {

   }

   public void copyCurrentPresetToManual()
   {

   }

   public void deleteCurrentManuaPreset()
   {

   }

   public void editCurrentManualPreset(String presetName, String[] bands)
   {

   }

   public short getCurrentPresetPosition()
   {
      // The stored int is narrowed to short; the -1 marker stays -1.
      return (short)getPresetFromPreferences();

   }

   public int getCurrentPresetID()
   {
      return getCurrentPresetPosition();
   }

   private int getPresetFromPreferences() {
      return ApplicationPrefrences.getInstance().getEqualizer_Preset();
   }

   public String getBandLevelsFromPreferences() {
      return ApplicationPrefrences.getInstance().getSystemEqualizerBandsLevels();
   }



   public void saveNewSettings() {
      //save manual settings for equalzier
      String newBandLevels = "";
      // Levels come from getBandLevel, so they are stored in dB; three bands at 3, -2 and 0 give
      // "3@-2@0", with no trailing delimiter.
      for (int i = 0; i < getNumberOfBands(); i++) {
         if (i == getNumberOfBands() - 1) {
            newBandLevels += (int) getBandLevel((short) i);
         } else {
            newBandLevels += ((int) getBandLevel((short) i)) + DELIMITER;
         }
      }

      ApplicationPrefrences.getInstance().setSystemEqualizerBandLvls((newBandLevels));
   }

   public void applyPreset() {

      //apply equalizerLvl

      int preset = getPresetFromPreferences();
      // Both -1 and the manual index restore the saved band levels; any other stored index goes
      // through usePreset, which ignores values beyond the built-in range.
      if (preset != -1 && preset != getManualPresetPosition()) {
         this.usePreset(preset);
      } else {
         short numberOfBands = getNumberOfBands();

         String equalizerLevels = getBandLevelsFromPreferences();
         short[] results_equalizer = new short[numberOfBands];
         // With nothing saved, every band is reset to 0 dB.
         if (equalizerLevels == null || equalizerLevels.isEmpty()) {
            Arrays.fill(results_equalizer, (short) 0);
         } else {
            String[] temp = equalizerLevels.split(DELIMITER);
            // A count mismatch, such as five saved values on a three-band device, discards them
            // all and flattens every band.
            if (temp.length != numberOfBands) {
               Arrays.fill(results_equalizer, (short) 0);
            } else {
               for (int i = 0; i < results_equalizer.length; i++) {
                  try {
                     results_equalizer[i] = (short) Integer.parseInt(temp[i]);
                  } catch (Exception e) {
                     // Only the unparsable entry becomes 0; the other bands keep their saved
                     // values.
                     results_equalizer[i] = (short) 0;
                  }
               }
            }
         }

         for (short i = 0; i < getNumberOfBands(); i++) {
            // setBandLevel scales back up, so "3@-2@0" applies 300, -200 and 0 mB.
            setBandLevel(i, results_equalizer[i]);
         }
      }

   }
}
