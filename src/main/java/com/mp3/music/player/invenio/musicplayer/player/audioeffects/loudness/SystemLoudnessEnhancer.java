/*
 * Adapts the platform LoudnessEnhancer to the shared loudness contract. It asks for user agreement
 * before high levels, has a minimum of 0 and reports 20 as its multiplier factor. Setting a gain
 * passes it to the platform truncated to an int, shrinking large rejected values by the caller's
 * divisor.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness;

import android.media.audiofx.LoudnessEnhancer;

public class SystemLoudnessEnhancer extends LoudnessEnhancer implements CustomLoudnessEnhancer
{
   private final int LOUDNESS_ENCHACER_MULTIPLIER = 20;

   public SystemLoudnessEnhancer (int audioSession) throws IllegalStateException, IllegalArgumentException, UnsupportedOperationException, RuntimeException
   {
      super(audioSession);
   }

   public boolean needUserAgreeForHighSoundLevel()
   {
      return true;
   }

   public float getTargetGain()
   {
      return super.getTargetGain();
   }

   /**
    * The parameter shares the field's name and shadows it, so the divisor comes from the caller.
    * For example, gain 4000 with divisor 20 tries 4000, then 200 and then 10; if all are rejected,
    * 0.5 ends the loop unapplied.
    */
   public int setTargetGain(float gain, int LOUDNESS_ENCHACER_MULTIPLIER)
   {
      float targetGain = gain;
      int result = 0;
      // Gains of 9 or less are applied directly and return 1; rejected gains are divided by the
      // multiplier and retried until they drop to 9 or below, which returns -1.
      if (targetGain <= 9)
      {
         // The fractional part is dropped, so 8.7 is applied as 8; exceptions here are not caught
         // and reach the caller.
         super.setTargetGain((int)targetGain);
         return 1;
      }
      while (targetGain > 9)
      {
         result = -1;
         try
         {
            super.setTargetGain((int)targetGain);
            result = 1;
            break;
         } catch (IllegalArgumentException e)
         {
            targetGain = targetGain / LOUDNESS_ENCHACER_MULTIPLIER;
         }
      }
      return result;
   }

   public void release()
   {
      super.release();
   }

   public int getMinValue()
   {
      return 0;
   }

   public float getMultiplierFactor()
   {
      // Returns the field value 20, not any divisor passed to setTargetGain.
      return LOUDNESS_ENCHACER_MULTIPLIER;
   }

   public String getSettingString()
   {
      return null;
   }
}
