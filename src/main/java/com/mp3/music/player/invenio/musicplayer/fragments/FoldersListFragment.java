/*
 * Folder tab: fragment id 1 with the shared fragment layout and MyFragment's grid, filled by a
 * FolderViewAdapter that gets the shared scroll-position map.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.util.SparseIntArray;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.FolderViewAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;

public class FoldersListFragment extends MyFragment {
    public FoldersListFragment(AbstractAudioListActivity context, ViewPagerAdapter parentAdapter, SparseIntArray lastPositionsMap){
        super(context, parentAdapter, 1, R.layout.fragment, lastPositionsMap);
    }

    @Override
    public MyAdapter getAdapter() {
       // Called from MyFragment.createView at the end of the super constructor; context and
       // positionsArray are already assigned by then.
       return new FolderViewAdapter(context,positionsArray);
    }
}
