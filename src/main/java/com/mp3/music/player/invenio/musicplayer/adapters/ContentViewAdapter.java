package com.mp3.music.player.invenio.musicplayer.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.utils.DataBaseHelper;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.HasPlayerViewActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.CustomPopupMenu;
import com.mp3.music.player.invenio.view.CustomDialog;

/**
 * Shows the songs of one entity, such as an album, artist, folder or playlist. A background thread
 * asks the data loader for them and hands it this adapter, while addItem appends songs on the UI
 * thread, so the list starts empty and grows. For a playlist, rows can be dragged to reorder, and
 * each row's button removes its song after a confirm dialog. Refreshes are filtered to tracks of
 * this entity; then the loader's cache is cleared and the entity is set again as the music
 * service's song source.
 */
public class ContentViewAdapter extends AbstractSongAdapter<Track> {


    private Entity entity;

    public ContentViewAdapter(final HasPlayerViewActivity context, Entity entity) {
        super(R.layout.list_track_item, R.layout.list_track_item, context, new ListHolder<Track>(), 3, null);
        this.entity = entity;

        // Set to 1 only for a playlist. onItemMove reorders only when the value is positive, which
        // also keeps its Playlist cast valid.
        if(EntityUtils.getInstance().isPlaylist(entity)) IS_PLAYLIST = 1;
        LOG_TAG = getClass().getSimpleName();

        final DataLoader dataLoader = inst.getDataLoaderInstance();
        LOG_TAG = getClass().getSimpleName();
        // Loading runs off the UI thread, so the constructor returns before any songs arrive. The
        // captured parameter is the same object as the entity field.
        Thread loadData = new Thread(new Runnable() {
            @Override
            public void run() {
                dataLoader.getCurrentSongListLocal(entity, ContentViewAdapter.this);
            }
        });
        loadData.setName("LOAD DATA");
        loadData.start();

        KIND = 3;
    }



    /** A drag in a playlist moves the song one place, in the list and in the stored order. */
    @Override
    public void onItemMove(int from, int to) {
        // Both indices must lie inside the list, or the drag is ignored. swap exchanges only the
        // two rows, so a move from 1 to 4 exchanges rows 1 and 4 without shifting rows 2 and 3,
        // and the stored playlist gets the same swap.
        if (IS_PLAYLIST > 0 && from >= 0 && to >= 0 && from < abstractSongList.size() && to < abstractSongList.size()) {
            java.util.Collections.swap(abstractSongList, from, to);
            notifyItemMoved(from, to);
            DataBaseHelper.getInstance(inst).swapSongsInPlaylist((Playlist) entity, from, to);
        }
    }

    @Override
    protected ListHolder getRefreshedList() {
        // Replaces the adapter's list with the loader's current list for this entity and returns
        // that same list.
        abstractSongList = inst.getDataLoaderInstance().getCurrentSongListLocal(entity);
        return abstractSongList;
    }

    @Override
    public void refreshAdapter(Entity entity, int requestSource, int requestId, String parameter) {
        // With source -3 and an entity, only local tracks of this screen pass: the same album id
        // for an album (KIND 0), the same artist id for an artist (KIND 2), or the same folder
        // path for a folder. Example: with album id 7, a track with albumID 7 goes on, while one
        // with 8 returns with nothing changed. Other sources always refresh.
        if(requestSource == -3 && entity != null){
            if(entity.KIND != 3) return;

            LocalTrack lt = (LocalTrack) entity;
            if(!((this.entity.KIND == 0 && this.entity.getLongId() == lt.albumID) || (this.entity.KIND == 2 && this.entity.getLongId() == lt.artistID) || (EntityUtils.getInstance().isFolder(this.entity) && this.entity.getPath().equals(DataLoader.getFolderPathFromFullPath(lt.getPath()))))) return;
        }
        super.refreshAdapter(entity, requestSource, requestId, parameter);

        // After the base refresh, the loader's cached song list is cleared and this entity is
        // registered again with the music service, with no song passed through.
        RingtoneApplication.getApplicationInstance().getDataLoaderInstance().clearCurrentSongListCache();
        setEntitySourceForSongList_OR_filteredList(null);
    }

    @Override
    protected void setEntitySourceForSongList_OR_filteredList(Track passingThroughSong) {
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setEntitySourceForSongList_OR_filteredList(entity, passingThroughSong, filteredSongListOverloaded, true);
    }


    public void addItem(final Track obj) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread because the list and RecyclerView may change only there.
                // The new row is always the last, so a list that has grown to 5 announces it at
                // index 4.
                abstractSongList.add(obj);
                if(recyclerView != null){
                    if(recyclerView.isComputingLayout()) {
                        // item notifications are not allowed while RecyclerView computes a layout
                        notifyDataSetChangedCustom(1111122);
                    }else{
                        notifyItemInserted(abstractSongList.size() - 1);
                    }

                }else {
                    notifyItemInserted(abstractSongList.size() - 1);
                }
            }
        });
    }


    /**
     * Returns the adapter's live list itself, as getCurrentAdapterList does.
     */
    public ListHolder getSongList() {
        return abstractSongList;
    }


    @Override
    public MyContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = initHolder(parent);
        return new MyContentViewHolder(v);
    }


    public ListHolder<Track> getCurrentAdapterList() {
        return abstractSongList;
    }



    private class MyContentViewHolder extends MySongsViewHolder {


        MyContentViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void initPlayListFunctionalityFor_addremove_Button() {
            if (entity != null && EntityUtils.getInstance().isPlaylist(entity)) {
                imAddToPlaylist.setBackgroundResource(R.drawable.elvmoecai_cbk_r);
                imAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row view is taken as the third parent above the button, so this
                        // depends on how the row layout nests. A position outside the current list
                        // triggers a full refresh instead of a dialog.
                        int pos = recyclerView.getChildAdapterPosition((View) v.getParent().getParent().getParent());
                        ListHolder<Track> list = getProperList();
                        if (pos >= 0 && pos < list.size()) {
                            final Track curPlst_SS = (Track) (getProperList()).get(pos);

                            //showAlertDialog
                            CustomDialog dialog = new CustomDialog(context)
                                    .setTitle(context.getCustomString(R.string.trfl_enrimoernooplmy__sv_euwdit_memda) + "?")
                                    .setPositiveButton(context.getCustomString(R.string.sut_benyot), (dialogInterface, i) -> {
                                            RingtoneApplication.MusicServiceHelper mSHelper = inst.getMusicServiceHelper();
                                            // Stays -1 when nothing is playing or reading the song
                                            // throws. When the removed song is the one playing,
                                            // the player moves to the next song before the
                                            // removal.
                                            long curSongId = -1;
                                            try {
                                                Track cs = mSHelper.getSong();
                                                if(cs != null) curSongId = cs.getLongId();
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }

                                            if (curPlst_SS.getLongId() == curSongId) {
                                                mSHelper.playNextSong();
                                            }
                                            context.removeFromPlaylist(curPlst_SS, entity);
                                            dialogInterface.dismiss();
                                        }).setNegativeButton(context.getCustomString(R.string.ntunt_boo), null);
                            context.showCustomDialog(dialog);
                        } else notifyDataSetChanged(2, getProperList());
                    }
                });

            } else super.initPlayListFunctionalityFor_addremove_Button();
        }

        @Override
        protected CustomPopupMenu initPopupMenu(View v) {
            return super.initPopupMenu(v);
        }
    }
}
