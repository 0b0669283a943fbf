package com.mp3.music.player.invenio.crypto;

import android.app.Application;

/**
 * Decodes the web part's hidden strings. The native decoder behind it doesn't ship, so
 * isLibraryLoad stays false and a string comes back as it was given.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    public static boolean isLibraryLoad = false;

    private Application application;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null)
            instance = new ErrorReporter();
        return instance;
    }

    public void initialize(Application application) {
        this.application = application;
    }

    public String decodeString(String encoded) {
        return encoded;
    }
}
