/*
 * Inline toast: show puts the message into the child view with id message, makes this layout
 * visible, and schedules a hide on the calling thread's looper.
 */
package com.mp3.music.player.invenio.musicplayer.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.R;

public class CustomToastView extends LinearLayout {

    public CustomToastView(Context context) {
        super(context);
    }

    public CustomToastView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CustomToastView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    public CustomToastView(Context context, AttributeSet attributeSet, int defStyle, int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
    }


    /**
     * Only a duration of exactly 1 keeps the view up for 7000 ms; any other value, including 0,
     * gives 4000 ms. Each call posts a separate hide, and whichever hide fires first makes the
     * view gone.
     */
    public void show(String message, final long duration) {
        TextView textView = (TextView) findViewById(R.id.message);
        textView.setText(message);
        setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setVisibility(View.GONE);
            }
        },duration == 1 ? 7000 : 4000);
    }
}
