/*
 * Lists every local track from the loader's full song list through AbstractSongAdapter, using the
 * track-item layout for both the dark and light slots and kind 3.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.util.SparseIntArray;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

public class TrackViewAdapter extends AbstractSongAdapter<LocalTrack> {

    public TrackViewAdapter(AbstractAudioListActivity context, SparseIntArray lastPositionsMap){
        super(R.layout.list_track_item, R.layout.list_track_item,
                context, RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList(), 3, lastPositionsMap);
        LOG_TAG = getClass().getSimpleName();
        KIND = 3;
    }

    @Override
    protected ListHolder<? extends Entity> getRefreshedList() {
        // The assignment also stores the refreshed list in abstractSongList, so the song adapter's
        // own reference follows the loader's current list.
        return abstractSongList = inst.getDataLoaderInstance().getFullSongList();
    }
}
