/*
 * Tracks one shared captcha dialog: isOpen reports whether one is held, and cancel dismisses it
 * and forgets it.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.view.CustomDialog;

/**
 * The page that asks the user to solve the site's captcha, shown in a dialog over the web tab.
 */
public class CaptchaWebView {
    private static CaptchaWebView instance;
    private CustomDialog dialog;

    public static synchronized CaptchaWebView getInstance() {
        if (instance == null)
            instance = new CaptchaWebView();
        return instance;
    }

    public boolean isOpen() {
        return dialog != null;
    }

    /** Closes the page; byUser: the user left it, rather than the app. */
    public void cancel(boolean byUser) {
        if (dialog != null) {
            // The dismiss argument is the inverse of byUser, so a close by the app passes true.
            dialog.dismiss(!byUser);
            dialog = null;
        }
    }
}
