/*
 * Image view whose drawable is tinted with the color scheme's app bar text color, applied once in
 * every constructor.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mp3.music.player.invenio.RingtoneApplication;

public class ColoredImageView extends AppCompatImageView {

    public ColoredImageView(Context context) {
        super(context);
        changeTint();
    }

    public ColoredImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        changeTint();
    }

    public ColoredImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        changeTint();
    }


    private void changeTint() {
        // The single-argument setColorFilter blends in SRC_ATOP mode, which recolors the image's
        // opaque pixels while keeping transparent areas clear.
        setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAppBarTextColor());
    }
}
