/*
 * Returns every string it is given unchanged, from one shared instance that getInstance creates
 * lazily under a lock, so concurrent first calls get the same object.
 */
package com.mp3.music.player.invenio.strings.secure.codec.decoder;

/**
 * Decoder of SecureConstants' hidden strings. Its key doesn't ship, so a string comes back as it
 * was given; decode never throws, since SecureConstants decodes in static initialisers.
 */
public class StringDecoder {
    private static StringDecoder instance;

    public static synchronized StringDecoder getInstance() {
        if (instance == null)
            instance = new StringDecoder();
        return instance;
    }

    public String decode(String encoded) {
        return encoded;
    }
}
