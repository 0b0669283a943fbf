/*
 * Accepts text only when the whole input matches a regular expression, given either as a string or
 * as a compiled Pattern; isEmpty is ignored, so empty text passes only if the pattern matches it.
 */
package com.mp3.music.player.invenio.musicplayer.view.customedittext;

import java.util.regex.Pattern;

public class RegexpValidator extends METValidator {
    private Pattern pattern;

    public RegexpValidator(String errorMessage, String regex) {
        super(errorMessage);
        pattern = Pattern.compile(regex);
    }

    public RegexpValidator(String errorMessage, Pattern pattern) {
        super(errorMessage);
        this.pattern = pattern;
    }

    @Override
    public boolean isValid(CharSequence text, boolean isEmpty) {
        return pattern.matcher(text).matches();
    }
}
