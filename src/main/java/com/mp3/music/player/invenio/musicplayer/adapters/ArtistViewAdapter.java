/*
 * Lists the artists held by the data loader as rows showing the artist name and a title image. It
 * passes kind 2 to the base adapter, and it fetches and removes entries through the loader's
 * artist list.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.Artist;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

public class ArtistViewAdapter extends MyAdapter<ListHolder<Artist>> {

    public ArtistViewAdapter(AbstractAudioListActivity context, SparseIntArray mSelections){
        super(R.layout.container_list_item, R.layout.content_layout_light, context, RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getArtistList(), 2, mSelections);
        LOG_TAG = getClass().getSimpleName();

        KIND = 2;
    }

    @Override
    protected void initImageLoader() {
        // Sets the image-load type and the drawable resource used for artist rows.
        imageLoaderLoadType = 13;
        defaultRecourceId = R.drawable.wep_tvsatireir;
    }



    private class ArtistViewHolder extends MyViewHolder<Artist>{

        ArtistViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected boolean bindPayloads(Object payload, Artist object) {
            // Returns false for any payload, so this holder handles no payload itself.
            return false;
        }

        @Override
        protected void bind(Artist item) {
            upperText_name.setText(item.getName());
            // Artist rows have no second line, so the lower text is hidden on every bind.
            lowerText.setVisibility(View.GONE);
            initTitleImage(item);
        }
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = initHolder(parent);
        return new ArtistViewHolder(v);
    }



    /**
     * Fetched from the data loader on every call, so a refresh sees the loader's current artist
     * list.
     */
    @Override
    protected ListHolder<? extends Entity> getRefreshedList() {
        return inst.getDataLoaderInstance().getArtistList();
    }

    @Override
    protected void deleteFromMainListHolder(Entity entity) {
        inst.getDataLoaderInstance().getArtistList().remove(entity);
    }
}
