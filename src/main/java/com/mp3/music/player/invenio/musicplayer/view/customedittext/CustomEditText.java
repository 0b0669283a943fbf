/*
 * A text field that runs its validators in the order they were added and stops at the first that
 * fails. The field's error shows that validator's message, and a passing run clears any earlier
 * error.
 */
package com.mp3.music.player.invenio.musicplayer.view.customedittext;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag editor's text field, checked by METValidators: validate() shows the first failing
 * rule's message on the field.
 */
public class CustomEditText extends AppCompatEditText {
    private final List<METValidator> validators = new ArrayList<>();

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns this so several rules can be added in one chain.
     */
    public CustomEditText addValidator(METValidator validator) {
        validators.add(validator);
        return this;
    }

    /** True when the text passes every rule; otherwise the first failing rule's message shows. */
    public boolean validate() {
        // Null text is checked as empty text, and the isEmpty flag each rule receives comes from
        // the length. With no validators, validate always returns true.
        CharSequence text = getText() == null ? "" : getText();
        for (METValidator validator : validators) {
            if (!validator.isValid(text, text.length() == 0)) {
                setError(validator.getErrorMessage());
                return false;
            }
        }
        setError(null);
        return true;
    }
}
