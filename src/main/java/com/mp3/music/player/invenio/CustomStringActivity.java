/*
 * Screens read their string resources through these two lookups: the first decodes the stored text
 * with Utils.decryptString, and the second decodes first and then fills the placeholders with
 * String.format.
 */
package com.mp3.music.player.invenio;

import androidx.appcompat.app.AppCompatActivity;

import com.mp3.music.player.invenio.utils.Utils;

/**
 * Base of every screen: reads the app's texts, which are stored encoded, through
 * Utils.decryptString, as AbstractApplication.getCustomString does.
 */
public class CustomStringActivity extends AppCompatActivity {

    public String getCustomString(int resId) {
        return Utils.decryptString(getString(resId));
    }

    public String getCustomString(int resId, Object... formatArgs) {
        return String.format(getCustomString(resId), formatArgs);
    }
}
