/*
 * A single string constant, compared against the start of an exception message.
 */
package com.mp3.music.player.invenio.web.brotli;

/**
 * The text that marks a brotli failure: it starts every message of the decoder that does the
 * work (org.brotli.dec), so a caller can tell a brotli failure by it and retry without brotli.
 */
public class Utils {
    public static final String BROTLI_EX = "Brotli ";
}
