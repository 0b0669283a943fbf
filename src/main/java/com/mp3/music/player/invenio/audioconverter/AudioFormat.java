/*
 * The five conversion formats. getFormat gives the lowercase name, so FLAC becomes "flac".
 */
package com.mp3.music.player.invenio.audioconverter;

public enum AudioFormat {
    MP3,
    AAC,
    WMA,
    WAV,
    FLAC;


    public String getFormat() {
        return this.name().toLowerCase();
    };

    /**
     * Returns the uppercase constant names in declaration order, starting with MP3.
     */
    public static String[]  names() {
        AudioFormat[] sessions = values();
        String[] names = new String[sessions.length];

        for (int i = 0; i < sessions.length; i++) {
            names[i] = sessions[i].name();
        }

        return names;
    }
}
