package com.mp3.music.player.invenio.musicplayer.view.customedittext;

/**
 * Lets callers decide how input length is counted instead of relying on the raw character count.
 */
public abstract class METLengthChecker {
    /**
     * Return the length of the given input {@param s}
     * @param s The input text.
     * @return The length of the given input {@param s}
     */
    public abstract int getLength(CharSequence s);
}
