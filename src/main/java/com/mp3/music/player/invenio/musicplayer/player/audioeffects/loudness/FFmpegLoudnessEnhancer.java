/*
 * Keeps a gain value in memory and exposes it as the text "volume=<gain>dB". Each accepted change
 * calls apply on the AudioEffects object passed to the constructor.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness;

import com.mp3.music.player.invenio.musicplayer.player.audioeffects.AudioEffects;

public class FFmpegLoudnessEnhancer implements CustomLoudnessEnhancer
{
   private AudioEffects audioEffects;
   private  float volume = 0;
   public FFmpegLoudnessEnhancer(AudioEffects audioEffects){
      this.audioEffects = audioEffects;
   }
   public float getTargetGain()
   {
      return volume;
   }

   public boolean needUserAgreeForHighSoundLevel()
   {
      return false;
   }

   public int setTargetGain(float gain, int power)
   {
      // Gains below the minimum are clamped, so -8 is stored as -5; the call always returns 1.
      if(gain < getMinValue())
         gain = getMinValue();
      volume = gain;
      audioEffects.apply();
      return 1;
   }

   public void release()
   {
      // Only the reference to AudioEffects is dropped; the stored gain is still readable.
      audioEffects = null;
   }

   public String getSettingString()
   {
      // A gain of 3.5 gives "volume=3.5dB".
      return "volume="+volume+"dB";
   }
   public int getMinValue(){
      return -5;
   }
  public float getMultiplierFactor(){
      return 0.1f;
  }

}
