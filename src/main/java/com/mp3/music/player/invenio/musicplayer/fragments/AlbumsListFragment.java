/*
 * Album tab: fragment id 0 with the shared fragment layout and MyFragment's 2- or 3-column grid,
 * filled by an AlbumViewAdapter that gets the shared scroll-position map.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.util.SparseIntArray;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.AlbumViewAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;

public class AlbumsListFragment extends MyFragment {
    public AlbumsListFragment(AbstractAudioListActivity context, ViewPagerAdapter parentAdapter, SparseIntArray lastPositionsMap){
        super(context, parentAdapter, 0, R.layout.fragment, lastPositionsMap);
    }

    @Override
    public MyAdapter getAdapter(){
        // Called from MyFragment.createView at the end of the super constructor; context and
        // positionsArray are already assigned by then.
        return new AlbumViewAdapter(context, positionsArray);
    }
}
