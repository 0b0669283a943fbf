/*
 * Builds one page of the backup picker for a single kind: it inflates a layout holding a
 * RecyclerView and gives it a MyAdapter that loads that kind's entities itself. The page's view is
 * exposed, and refresh and select-all requests are forwarded to the adapter until destroy drops
 * the references.
 */
package com.mp3.music.player.invenio.backup.ui;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.backup.BackUpContentActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomGridLayoutManager;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;

public class CustomView {
    private View view;
    private RecyclerView recyclerView;
    private MyAdapter adapter;

    public CustomView(BackUpContentActivity ctx, int kind) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        view = inflater.inflate(R.layout.fragment, null);
        recyclerView = view.findViewById(R.id.listView);
        // tracks are shown as a list, other kinds as a grid
        if (kind != 3)
            recyclerView.setLayoutManager(new CustomGridLayoutManager(ctx, 2));
        else
            recyclerView.setLayoutManager(new CustomLinearLayoutManager(ctx));
        recyclerView.setHasFixedSize(true);
        // This constructor makes the adapter load its rows from the data loader for the given
        // kind.
        adapter = new MyAdapter(kind, ctx);
        recyclerView.setAdapter(adapter);
    }

    public View getView() {
        return view;
    }

    /**
     * After destroy, refreshAdapter and selectAll do nothing, because both check the adapter for
     * null.
     */
    public void destroy() {
        adapter = null;
        recyclerView = null;
        view = null;
    }

    public void refreshAdapter(Item it) {
        if (adapter != null)
            adapter.notifyDataSetChange(it);
    }

    public void selectAll(boolean checked) {
        if (adapter != null)
            adapter.selectAll(checked);
    }
}
