/*
 * Holds one text rule and its error message, as CustomEditText applies them.
 */
package com.mp3.music.player.invenio.musicplayer.view.customedittext;

/**
 * A rule that CustomEditText's text must follow, with the message shown when it doesn't.
 */
public abstract class METValidator {
    protected String errorMessage;

    public METValidator(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * isEmpty is true exactly when text has length 0, which CustomEditText computes before each
     * call.
     */
    public abstract boolean isValid(CharSequence text, boolean isEmpty);
}
