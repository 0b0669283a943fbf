/*
 * Lays out a RecyclerView as a linear list. A layout pass that throws IndexOutOfBoundsException is
 * dropped instead of crashing. The exception is then sent on with the adapters' notification
 * trace. CustomGridLayoutManager reuses the static reporter, so both managers send the same
 * report.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.web.debug.DebugInfoCollector;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

/**
 * A LinearLayoutManager that survives RecyclerView's "inconsistency detected" error, which a list
 * changed off the adapter's notifications raises while laying out: the layout is skipped, and the
 * adapters' notification trace goes to the diagnostics.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager {

    public CustomLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // When this throws, the children stay as the last completed pass left them until
            // another layout is requested.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            reportInconsistency(e);
        }
    }

    /**
     * Package-level and static so the grid manager can call it without an instance. The message is
     * the exception text, then " | ", then the trace that DebugInfoCollector holds at that moment.
     */
    static void reportInconsistency(IndexOutOfBoundsException e) {
        new DebugInfoSender().sendDebugMessage(254, e.getMessage() + " | "
                + DebugInfoCollector.getInstance().getTraceInconsistency());
    }
}
