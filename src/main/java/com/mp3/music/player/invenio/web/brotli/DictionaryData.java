/*
 * Keeps a reference to one Dictionary until destruct sets it to null; it holds no data of its own.
 */
package com.mp3.music.player.invenio.web.brotli;

/**
 * Ties a Dictionary to its data. The RFC 7932 dictionary itself is read by org.brotli.dec, which
 * does the decoding, so this only drops the tie when the dictionary is destructed.
 */
final class DictionaryData {
    private Dictionary dictionary;

    DictionaryData(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    void destruct() {
        dictionary = null;
    }
}
