/*
 * Holds one bitmap in a fragment that setRetainInstance keeps as the same object when its activity
 * is recreated, so the bitmap survives until setData replaces it.
 */
package com.mp3.music.player.invenio.tageditor;

import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * Keeps the tag editor's chosen cover across a configuration change, as DataFragment does for the
 * ringtone editor's sound.
 */
public class RetainedFragment extends Fragment {
    private Bitmap data;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    public void setData(Bitmap data) {
        this.data = data;
    }

    public Bitmap getData() {
        return data;
    }
}
