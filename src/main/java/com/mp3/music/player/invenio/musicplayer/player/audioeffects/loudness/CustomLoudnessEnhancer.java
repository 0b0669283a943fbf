/*
 * Common contract for a loudness boost: callers set and read a target gain, query its lower bound
 * and scale factor, then release it.
 */
package com.mp3.music.player.invenio.musicplayer.player.audioeffects.loudness;

public interface CustomLoudnessEnhancer
{
   public boolean needUserAgreeForHighSoundLevel();
   public float getTargetGain();
   public int setTargetGain(float gain, int LOUDNESS_ENCHACER_MULTIPLIER);
   public void release();
   public String getSettingString();
   public int getMinValue();
   public float getMultiplierFactor();


}
