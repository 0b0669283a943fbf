/*
 * Toolbar whose every constructor sets its background to the scheme's primary color, so toolbars
 * created in code or from layout XML match the scheme in effect at creation.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

import com.mp3.music.player.invenio.RingtoneApplication;

public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context) {
        super(context);
        changeColorScheme();
    }

    public CustomToolbar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        changeColorScheme();
    }

    public CustomToolbar(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        changeColorScheme();
    }

    /**
     * Applied only at construction; nothing in this class repaints the toolbar if the scheme
     * changes later.
     */
    private void changeColorScheme() {
        setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryColor());
    }
}
