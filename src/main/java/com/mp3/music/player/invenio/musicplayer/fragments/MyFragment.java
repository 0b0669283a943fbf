/*
 * Base for each pager tab, written as a plain object rather than an Android Fragment. It holds an
 * inflated view, its RecyclerView and a MyAdapter. The constructor stores its arguments, inflates
 * the layout, asks the subclass for an adapter through getAdapter, and attaches it with a layout
 * manager that scrolls to the position saved under FRAGMENT_ID. The refresh methods either update
 * the current adapter or replace it. destroyThisFragment releases the view, context and adapter.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.content.res.Configuration;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.AbstractViewPagerAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomGridLayoutManager;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.view.SortDialog;

public abstract class MyFragment {
    /**
     * Map from fragment id to last scroll position; the same instance is handed on to this tab's
     * adapter.
     */
    protected SparseIntArray positionsArray;
    protected RecyclerView recyclerView;
    protected MyAdapter adapter;
    /**
     * The tab id; it selects the saved scroll position and the sort type, and is compared with
     * entity KIND values.
     */
    public int FRAGMENT_ID = -1;

    protected AbstractAudioListActivity context;
    protected View view;
    protected String LOG_TAG ;
    protected boolean showActivityMenuButton = true;
    protected long creationStartTime = 0;


    protected MyFragment(AbstractAudioListActivity context, ViewPagerAdapter parentAdapter, int id, int layoutId, SparseIntArray positionMap) {
        creationStartTime = System.currentTimeMillis();
        // The division by zero throws ArithmeticException, which aborts the constructor.
        if (parentAdapter == null) {
            // fail fast: a fragment must not exist without its parent adapter
            int test = 2 / 0;
        }
        this.positionsArray = positionMap;
        this.context = context;
        LOG_TAG = getClass().getSimpleName();
        this.FRAGMENT_ID = id;
        // Must run last, because getAdapter and getLayoutManager are overridable and read context,
        // positionsArray and FRAGMENT_ID; subclass field initializers have not run yet at this
        // point.
        createView(layoutId);
    }

    protected AbstractAudioListActivity getActivity() {
        return context;
    }


    protected View createView(int layoutId) {
        // A null root with attach false returns the inflated layout unattached, ready for the
        // pager to add.
        view = LayoutInflater.from(context).inflate(layoutId, null, false);
        recyclerView = view.findViewById(R.id.listView);
        adapter = getAdapter();
        initRecyclerView(adapter);
        return view;
    }

    protected LinearLayoutManager getLayoutManager() {
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Two columns in portrait, three in any other orientation.
        CustomGridLayoutManager linearLayoutManager = new CustomGridLayoutManager(context, isPortrait ? 2 : 3);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    protected void showMenuOptions() {
        // The dialog starts from the loader's current sort type for this tab's id.
        context.showCustomDialog(new SortDialog(context, adapter, RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSortType(FRAGMENT_ID)));
    }

    /**
     * Returns the adapter field itself, so callers act on the live adapter.
     */
    public MyAdapter getAdapterCopy() {
        return adapter;
    }

    public void updateList(String query) {
        adapter.updateList(query);
    }

    public boolean showActivityMenuButton() {
        return showActivityMenuButton;
    }

    public void resolveActivityMenuButton() {
        showMenuOptions();
    }

    public void refreshAdapter(Entity e, int songId , String title) {
        // Passes 2000 as the ok argument.
        refreshAdapter(e, songId, 2000, title);
    }

    public void refreshAdapter(Entity e, int songId, int ok, String title) {
        // Updates in place only when an adapter exists and the entity's KIND equals this tab's id;
        // otherwise a new adapter is built and attached. For example, a null entity, or one with
        // KIND 3 arriving at album tab 0, rebuilds the album adapter.
        if (adapter != null && e != null && e.KIND == FRAGMENT_ID) {
            adapter.refreshAdapter(e, songId, ok, title);
        } else {
            adapter = getAdapter();
            initRecyclerView(adapter);
        }
    }

    public void completelyRefreshAdapter(){
        // A full refresh passes a null entity and -1 for both ids.
        adapter.refreshAdapter(null, -1, -1, "0.44433");
    }

    public void recreateAdapter() {
        adapter = getAdapter();
        initRecyclerView(adapter);
    }

    public abstract MyAdapter getAdapter();

    int _getId() {
        return FRAGMENT_ID;
    }

    public View getView(AbstractViewPagerAdapter abstractViewPagerAdapter) {
        return view;
    }

    public void destroyThisFragment() {
        // The adapter is destroyed before it is dropped; after this, refresh methods would have no
        // adapter, view or context to work with.
        view = null;
        context = null;
        if (adapter != null) {
            adapter.destroyThisAdapter();
            adapter = null;
        }
        recyclerView = null;
    }

    /**
     * Positions of 0 or less are skipped, since SparseIntArray returns 0 for a missing key and 0
     * is already the top; the scroll is requested before the manager is attached.
     */
    private void initRecyclerView(MyAdapter adapter) {
        LinearLayoutManager layoutManager = getLayoutManager();
        if (positionsArray != null) {
            int position = positionsArray.get(FRAGMENT_ID);
            if (position > 0)
                layoutManager.scrollToPosition(position);
        }
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives the same manager instance that the RecyclerView uses.
        adapter.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Lifecycle and ad hooks do nothing by default; AbstractSongFragment and the web tab override
     * the ones they need.
     */
    public void onPause() {
    }

    public void onResume() {
    }

    public void onOrientationChanged() {
    }

    public void setMediumRectangleView(View adView) {
    }

    public void removeMediumRectangleView() {
    }

    public void initMediumRectangleIfAdapterInitializeAndHasResults() {
    }
}
