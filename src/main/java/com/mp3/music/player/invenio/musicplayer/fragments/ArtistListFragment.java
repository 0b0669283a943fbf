/*
 * Artist tab: fragment id 2 with the shared fragment layout and MyFragment's grid, filled by an
 * ArtistViewAdapter that gets the shared scroll-position map.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.util.SparseIntArray;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.ArtistViewAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;

public class ArtistListFragment extends MyFragment {
    public ArtistListFragment(AbstractAudioListActivity context, ViewPagerAdapter parentAdapter, SparseIntArray lastPositionsMap) {
        super(context, parentAdapter, 2, R.layout.fragment, lastPositionsMap);
    }

    @Override
    public MyAdapter getAdapter() {
        // Called from MyFragment.createView at the end of the super constructor; context and
        // positionsArray are already assigned by then.
        return new ArtistViewAdapter(context,positionsArray);
    }
}
