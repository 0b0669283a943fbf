/*
 * Gives a screen a context whose configuration has the chosen locale. The layout direction follows
 * that locale, so right-to-left languages lay out mirrored.
 */
package com.mp3.music.player.invenio.preferences;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Wraps a screen's base context in the app's chosen language and its layout direction.
 */
public class ContextWrapper extends android.content.ContextWrapper {

    public ContextWrapper(Context base) {
        super(base);
    }

    public static Context wrap(Context base, Locale locale) {
        // Copying the configuration leaves the base context's configuration untouched.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return new ContextWrapper(base.createConfigurationContext(configuration));
    }
}
