/*
 * Lists the albums held by the data loader as rows showing the album name, its artist and a title
 * image. It passes kind 0 to the base adapter, and it fetches and removes entries through the
 * loader's album list.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.Album;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

public class AlbumViewAdapter extends MyAdapter<ListHolder<Album>> {

    public AlbumViewAdapter(AbstractAudioListActivity context, SparseIntArray mSelections){
        super(R.layout.container_list_item, R.layout.content_layout_light, context, RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getAlbumList(), 0, mSelections);
        LOG_TAG = getClass().getSimpleName();

        KIND = 0;
    }

    @Override
    protected void initImageLoader() {
        // Sets the image-load type and the drawable resource used for album rows.
        imageLoaderLoadType = 12;
        defaultRecourceId = R.drawable._lmepruabewvi;
    }

    private class AlbumViewHolder extends MyViewHolder<Album>{

        AlbumViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean bindPayloads(Object payload, Album object) {
            // Returns false for any payload, so this holder handles no payload itself.
            return false;
        }

        @Override
        protected void bind(Album item) {
            // Album rows use both text lines: the name above and the artist below.
            upperText_name.setText(item.getName());
            lowerText.setText(item.artist);
            initTitleImage(item);
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = initHolder(parent);
        return new AlbumViewHolder(v);
    }


    /**
     * Fetched from the data loader on every call, so a refresh sees the loader's current album
     * list.
     */
    @Override
    protected ListHolder<? extends Entity> getRefreshedList(){
        return inst.getDataLoaderInstance().getAlbumList();
    }

    @Override
    protected void deleteFromMainListHolder(Entity entity) {
        inst.getDataLoaderInstance().getAlbumList().remove(entity);
    }
}
