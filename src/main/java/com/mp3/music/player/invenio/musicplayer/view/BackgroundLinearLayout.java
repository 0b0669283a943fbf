/*
 * Gives a LinearLayout a background chosen once at construction: the color scheme's background
 * color when the stored background image id equals a constant read by reflection, otherwise
 * transparent so whatever sits behind shows through. Every constructor calls the same private
 * method after the superclass constructor has finished, so an existing instance does not react to
 * later preference changes.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.Utils;

public class BackgroundLinearLayout extends LinearLayout {

    public BackgroundLinearLayout(Context context) {
        super(context);
        changeColorScheme();
    }

    public BackgroundLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeColorScheme();
    }

    public BackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeColorScheme();
    }

    public BackgroundLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        changeColorScheme();
    }


    /**
     * Use the color scheme background color when no background image is selected, otherwise stay transparent
     */
    private void changeColorScheme() {
        // The constant is looked up by class and field name as strings at runtime, so renaming
        // that class or field breaks this comparison without any compile error.
        if (GlobalPreferences.getInstance().getBackgroundImageId() == (int) Utils.getStaticDeclaredField(
                "com.mp3.music.player.invenio.preferences.SelectBackgroundView",
                "ID_USE_BACKGROUND_COLOR",
                int.class)) {
            setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getBackgroundColor());
        } else {
            setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
