/*
 * Lists playlists from the application's data loader in a recycler view, one row per playlist
 * showing only its name and image. The constructor gives MyAdapter both row layouts, the loader's
 * playlist list and kind 4. Refreshes and deletions both go back to that same loader list.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

public class PlaylistAdapter extends MyAdapter<ListHolder<Playlist>> {

    public PlaylistAdapter(AbstractAudioListActivity context, SparseIntArray lastPositionsMap){
        super(R.layout.container_list_item, R.layout.container_list_item_light,
                context, RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getPlaylistSList(), 4, lastPositionsMap);
        LOG_TAG = getClass().getSimpleName();
        // Kept equal to the kind 4 passed to the super constructor, matching tab id 4 in
        // ViewPagerAdapter.
        KIND = 4;
    }

    @Override
    protected void initImageLoader() {
        // The load type and default drawable that MyAdapter's image loading reads for playlist
        // rows.
        imageLoaderLoadType = 11;
        defaultRecourceId = R.drawable.atyipswrvi_lleep;
    }

    @Override
    public PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PlaylistViewHolder(initHolder(parent));
    }

    @Override
    protected ListHolder<? extends Entity> getRefreshedList() {
        return inst.getDataLoaderInstance().getPlaylistSList();
    }

    @Override
    protected void deleteFromMainListHolder(Entity file){
        inst.getDataLoaderInstance().getPlaylistSList().remove(file);
    }

    private class PlaylistViewHolder extends MyViewHolder<Playlist> {

        PlaylistViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bind(Playlist file) {
            upperText_name.setText(file.getName());
            // The lower line is set to GONE on every bind, so it takes no space; since every
            // playlist row hides it, recycled holders stay consistent.
            lowerText.setVisibility(View.GONE);
            initTitleImage(file);
        }

        @Override
        protected boolean bindPayloads(Object data, Playlist file) {
            return false;
        }
    }
}
