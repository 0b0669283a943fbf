/*
 * Lays out a RecyclerView as a grid of spanCount columns. When the base layout pass throws
 * IndexOutOfBoundsException, the pass is abandoned and the error is reported through
 * CustomLinearLayoutManager.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A GridLayoutManager with CustomLinearLayoutManager's guard against RecyclerView's
 * inconsistency error.
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught, so other layout errors still propagate.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            CustomLinearLayoutManager.reportInconsistency(e);
        }
    }
}
