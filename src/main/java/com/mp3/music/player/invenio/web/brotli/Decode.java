/*
 * Holds at most one static Dictionary as brotli state. checkInstance returns it as a plain Object,
 * and destroyInstace clears the field before destructing what it held.
 */
package com.mp3.music.player.invenio.web.brotli;

/**
 * The state the brotli decoding keeps between responses. org.brotli.dec decodes each stream on
 * its own and keeps none, so there is nothing to hold or to free.
 */
public class Decode {
    private static Dictionary dictionary;

    /** The state kept, or null when there is none. */
    public static Object checkInstance() {
        return dictionary;
    }

    public static void destroyInstace() {
        Dictionary held = dictionary;
        // Cleared first, so checkInstance returns null while the old dictionary is torn down.
        dictionary = null;
        if (held != null)
            held.destruct();
    }
}
