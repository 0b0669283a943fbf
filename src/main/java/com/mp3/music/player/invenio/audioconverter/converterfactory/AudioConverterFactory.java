/*
 * Picks the converter by platform level and returns a new instance on each call:
 * AudioConverterNativeNew when Utils.isHigherThenQApi() is true, otherwise
 * AudioConverterNativeOld.
 */
package com.mp3.music.player.invenio.audioconverter.converterfactory;

import com.mp3.music.player.invenio.audioconverter.AbstractAudioConverter;
import com.mp3.music.player.invenio.utils.Utils;

public class AudioConverterFactory {

    public static AbstractAudioConverter getInstance() {
        if (Utils.isHigherThenQApi()) {
            return new AudioConverterNativeNew();
        } else {
            return new AudioConverterNativeOld();
        }
    }
}
