/*
 * Builds the tracks tab as a song fragment that supplies a TrackViewAdapter over the shared
 * positions array. Since it declares MusicServiceCallback without defining any methods, those
 * methods come from its parent.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.util.SparseIntArray;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.TrackViewAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;

public class TracksListFragment extends AbstractSongFragment implements MusicServiceCallback {

    public TracksListFragment(AbstractAudioListActivity context, ViewPagerAdapter adapter, SparseIntArray positionsArray) {
        // Same layout as the playlist tab; only the number handed up differs (3 here).
        super(context, adapter, 3, R.layout.fragment, positionsArray);
    }

    /**
     * A fresh adapter is made per call, sharing positionsArray.
     */
    public MyAdapter getAdapter() {
        TrackViewAdapter trackViewAdapter = new TrackViewAdapter(context, positionsArray);
        return trackViewAdapter;
    }
}
