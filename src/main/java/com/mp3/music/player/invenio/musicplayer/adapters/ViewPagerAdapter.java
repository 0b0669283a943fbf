/*
 * Maps pager positions to six tabs through the inherited position-to-tab-id map, creates each
 * tab's MyFragment on demand and caches it in fragments under its tab id. Titles and fragments are
 * both chosen by that tab id, so a position missing from the map yields null for both. Lifecycle
 * calls, download notices and medium-rectangle ad views are passed on to the cached fragments, and
 * the tab with id 5 receives extra forwarding that the others do not.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.view.View;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.fragments.AlbumsListFragment;
import com.mp3.music.player.invenio.musicplayer.fragments.ArtistListFragment;
import com.mp3.music.player.invenio.musicplayer.fragments.FoldersListFragment;
import com.mp3.music.player.invenio.musicplayer.fragments.MyFragment;
import com.mp3.music.player.invenio.musicplayer.fragments.PlaylistFragment;
import com.mp3.music.player.invenio.musicplayer.fragments.TracksListFragment;
import com.mp3.music.player.invenio.musicplayer.fragments.WebListFragment;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.web.SecureConstants;

public class ViewPagerAdapter extends AbstractViewPagerAdapter {

    public ViewPagerAdapter(AbstractAudioListActivity context) {
        super(context);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The map returns a boxed value, so the null check must come before the switch; unboxing
        // null would throw NullPointerException.
        if (map.get(position) == null) return null;
        switch (map.get(position)) {
            case 0:
                return context.getCustomString(R.string.bl_u_tsabietamlt);
            case 1:
                return context.getCustomString(R.string.litdes_rfbt_leoat);
            case 2:
                return context.getCustomString(R.string.litiss_tabt_terat);
            case 3:
                return context.getCustomString(R.string.bl_c_tstaietakrt);
            case 4:
                return context.getCustomString(R.string.eattip_y_ltbalitlss);
            case 5:
                // Tab 5 takes its title from SecureConstants instead of a string resource.
                return SecureConstants.getInstance().WEB_SEARCH;
        }
        return null;
    }

    @Override
    public void notifyTrackWasDownloaded(int category_id, int songId, Entity song) {
        // category_id is a tab id. The notice is dropped unless that tab's fragment already exists
        // and still holds an adapter.
        MyFragment myFragment = checkItemById(category_id);
        if (myFragment != null) {
            MyAdapter copy = myFragment.getAdapterCopy();
            if (copy != null)
                copy.notifyTrackWasDownloaded(category_id, songId, song);
        }
    }

    public void setWebSearchInfo(int[] ids) {
        // Accepts only arrays with at least three entries and a non-negative first entry; for
        // example, [4, 7, 9, 2] passes, while [-1, 7, 9] and [4, 7] do not.
        boolean result = ids != null && ids.length != 0 && ids[0] >= 0 && ids.length >= 3;
        if (result) {
            // Copies every entry except the last two: [4, 7, 9, 2] becomes [4, 7].
            int[] ids_result = new int[ids.length - 2];
            for (int i = 0; i < ids_result.length; i++) {
                ids_result[i] = ids[i];
            }
            // If the web tab has not been created yet, the ids are dropped. The cast holds because
            // getItem only stores a WebListFragment under key 5.
            MyFragment fragment = fragments.get(5);
            if (fragment != null)
                ((WebListFragment) fragment).initMusicServers(ids_result);
        }
    }

    @Override
    protected MyFragment getItem(boolean createNew, int position) {
        if (map.get(position) == null) return null;
        switch (map.get(position)) {
            case 0:
                if (createNew && fragments.get(0) == null)
                    fragments.put(0, new AlbumsListFragment(context, this, selections));
                return fragments.get(0);
            case 1:
                if (createNew && fragments.get(1) == null)
                    fragments.put(1, new FoldersListFragment(context, this, selections));
                return fragments.get(1);
            case 2:
                if (createNew && fragments.get(2) == null)
                    fragments.put(2, new ArtistListFragment(context, this, selections));
                return fragments.get(2);
            case 3:
                if (createNew && fragments.get(3) == null)
                    fragments.put(3, new TracksListFragment(context, this, selections));
                return fragments.get(3);
            case 4:
                if (createNew && fragments.get(4) == null)
                    fragments.put(4, new PlaylistFragment(context, this, selections));
                return fragments.get(4);
            case 5:
                if (createNew && fragments.get(5) == null)
                    fragments.put(5, new WebListFragment(context, this, selections));
                return fragments.get(5);
        }
        return null;
    }

    @Override
    public void onResume() {
        // The base adapter runs first, then the web tab, if it exists, gets its own resume call.
        super.onResume();
        if (fragments.get(5) != null) fragments.get(5).onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (fragments.get(5) != null) fragments.get(5).onPause();
    }

    private static int getTabCount() {
        return 0;
    }

    /**
     * Only the web tab (id 5) receives the ad view, and only once it has been created.
     */
    public void setMediumRectangleView(View adView) {
        if (fragments.get(5)!=null) fragments.get(5).setMediumRectangleView(adView);
    }

    public void removeMediumRectangleView() {
        if (fragments.get(5)!=null) fragments.get(5).removeMediumRectangleView();
    }

    public void initMediumRectangleIfAdapterInitializeAndHasResults() {
        if (fragments.get(5)!=null) fragments.get(5).initMediumRectangleIfAdapterInitializeAndHasResults();
    }

    /**
     * Does the same as removeMediumRectangleView.
     */
    public void removeMediumRectangleViewView() {
        if (fragments.get(5)!=null) fragments.get(5).removeMediumRectangleView();
    }
}
