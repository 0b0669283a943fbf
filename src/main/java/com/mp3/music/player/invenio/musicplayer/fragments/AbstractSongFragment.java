/*
 * Base for tabs that list songs. It registers itself as a music-service callback on creation and
 * on resume, and unregisters on pause and on destroy. Playback events are turned into
 * AbstractSongAdapter calls so rows show the current playback state. It swaps MyFragment's grid
 * for a single-column vertical list.
 */
package com.mp3.music.player.invenio.musicplayer.fragments;

import android.util.SparseIntArray;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.adapters.AbstractSongAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;
import com.mp3.music.player.invenio.musicplayer.adapters.ViewPagerAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;

public abstract class AbstractSongFragment extends MyFragment implements MusicServiceCallback {

    AbstractSongFragment(AbstractAudioListActivity context, ViewPagerAdapter parentAdapter, int id, int layoutId, SparseIntArray positionMap) {
        super(context, parentAdapter, id, layoutId, positionMap);
        // Registering in the constructor lets events arrive before the first onResume; onResume
        // registers again after onPause has removed it.
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().addServiceCallbackListener(this);
    }

    @Override
    public void onResume() {
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().addServiceCallbackListener(this);
        // On resume, the song already playing is pushed to the adapter with false, catching the
        // list up with playback that changed while callbacks were off; START_SONG passes true
        // instead.
        if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper().isPlaying()) {
            ((AbstractSongAdapter) adapter).playNewSong(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong(), false);
        }
    }

    @Override
    public void onPause() {
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().removeServiceCallbackListener(this);
        // While callbacks are off, the playing song is shown as stopped in this list.
        if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper().isPlaying()) {
            ((AbstractSongAdapter) adapter).stopSong(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong());
        }
    }

    @Override
    public void destroyThisFragment() {
        // clearAnimation must run before super, because super destroys the adapter and sets it to
        // null.
        if (adapter != null)
            ((AbstractSongAdapter) adapter).clearAnimation();
        super.destroyThisFragment();
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().removeServiceCallbackListener(this);
    }


    @Override
    protected LinearLayoutManager getLayoutManager() {
        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public void onPlaybackEvent(Track song, int event) {
        // This guard covers both null and a non-song adapter, so every later null check on the
        // local adapter passes.
        if (adapter == null || !(adapter instanceof AbstractSongAdapter)) return;
        AbstractSongAdapter adapter = (AbstractSongAdapter) this.adapter;
        switch (event) {
            case START_SONG:
                // Only a song whose KIND equals this tab's id starts a row here, so a song started
                // from another tab is not marked; every other event is passed on whatever the
                // song's KIND.
                if (song.KIND == FRAGMENT_ID && adapter != null) adapter.playNewSong(song, true);
                break;
            case RESUME_SONG:
                if (adapter != null) adapter.resumeSong(song);
                break;
            case STOP_SONG:
            // STOP_FOREGROUND is treated the same as STOP_SONG.
            case STOP_FOREGROUND:
                if (adapter != null) adapter.stopSong(song);
                break;
            case PAUSE_SONG:
                if (adapter != null) adapter.pauseSong(song);
                break;
            case PLAY_SONG_CLICK:
                adapter.clickNewSong(song);
                break;
            case SONG_CORRUPTED:
                if (adapter != null) {
                    // A ClassCastException from setSongCorrupted is swallowed, so the event is
                    // simply dropped.
                    try {
                        adapter.setSongCorrupted(song);

                    } catch (ClassCastException ignored) {

                    }
                }
                break;
            case SONG_PREPARE_FAILED:
                if (adapter != null) adapter.songPrepareFailed(song);
                break;
            case NOT_SUPPORTED_FORMAT:
                // This case goes to the activity's dialog, not to the adapter.
                context.showNotSupportedFormatDialog(song);
                break;
        }
    }
}
