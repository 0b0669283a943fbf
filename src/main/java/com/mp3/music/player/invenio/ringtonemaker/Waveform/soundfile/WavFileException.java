package com.mp3.music.player.invenio.ringtonemaker.Waveform.soundfile;

/**
 * Exception thrown when a soundfile can't be parsed.
 */
public class WavFileException extends Exception {
    public WavFileException(String msg) {
        super(msg);
    }
}
