/*
 * Asks the consent question once and stores the answer in its own preferences file. After either
 * button is pressed, both the answered flag and the consent choice are written. init returns
 * before the user answers, and starting the ads stays the caller's job.
 */
package com.mp3.music.player.invenio.a;

import android.content.Context;
import android.content.SharedPreferences;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.view.CustomDialog;

/**
 * The consent step before ads for users under the GDPR: the first time, the user is asked, and
 * the answer is kept.
 */
public class GDPR {
    private static final String PREFS = "gdpr";
    private static final String ANSWERED = "answered";
    private static final String CONSENT = "consent";

    /**
     * True when the user has already answered, so the ads may start at once; otherwise asks, and
     * the caller starts the ads after the timeout.
     */
    public boolean init(HasAdvertisingActivity activity, long timeoutMs) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Any stored answer, yes or no, skips the dialog from then on.
        if (prefs.getBoolean(ANSWERED, false))
            return true;
        // One listener serves both buttons; which tells them apart, so only the positive button
        // records consent.
        CustomDialog.OnClickListener answer = (dialog, which) -> {
            prefs.edit().putBoolean(ANSWERED, true).putBoolean(CONSENT, which == CustomDialog.BUTTON_POSITIVE).apply();
            dialog.dismiss();
        };
        activity.showCustomDialog(new CustomDialog(activity)
                .setTitle(activity.getString(R.string.app_name))
                .setPositiveButton(activity.getCustomString(R.string.otunt_bko), answer)
                .setNegativeButton(activity.getCustomString(R.string.nuoe_ctbtalnc), answer));
        return false;
    }
}
