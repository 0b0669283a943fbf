/*
 * Adapts a list of tracks for a RecyclerView and marks on each row whether that track is playing,
 * paused or stopped. It keeps the full list and an optional filtered list, and getProperList picks
 * the filtered one whenever it exists, so positions always refer to the list on screen. Outside
 * playback events (playNewSong, clickNewSong, stopSong, songPrepareFailed) become
 * notifyItemChanged calls carrying negative Integer payloads. onBindViewHolder sends these to the
 * holder's bindPayloads and does a full bind only when that returns false. A single frame
 * animation, backgroundDrawable, is shared by the adapter and all holders and is drawn on the
 * current song's row.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.DataLoaderProgress;
import com.mp3.music.player.invenio.musicplayer.HasPlayerViewActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.AnimationDrawableContainer;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.CustomPopupMenu;
import com.mp3.music.player.invenio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * K narrows the list items to Track subtypes, so holders and click handlers get typed songs from
 * getProperList.
 */
public abstract class AbstractSongAdapter<K extends Track> extends MyAdapter<ListHolder<K>> {
    /**
     * abstractSongList is the full list; filteredSongListOverloaded is non-null only while a
     * non-empty search query is active, and positions are resolved against whichever of the two
     * getProperList returns.
     */
    protected ListHolder<K> abstractSongList, filteredSongListOverloaded;
    /**
     * Row index of the paused song, or -1 for none; pauseSong sets it, while playNewSong and
     * notifyDataSetChanged reset it because the old index no longer applies.
     */
    private int pausedPosition;
    /**
     * Payload codes are negative so bindPayloads can tell them apart; any non-Integer payload is
     * mapped to -100, which matches no case and so causes a full bind.
     */
    protected final int PAYLOADS_PLAY_NEW_SONG = -1, PAYLOADS_REFRESH_PREVIOUSLY_PAUSED_SONG = -2,
            PAYLOADS_STOP_SONG = -3, PAYLOADS_CLICK_NEW_SONG=-4, PAYLOADS_OBJECT_CORRUPTED = -5, PAYLOADS_SONG_PREPARE_FAILED = -8;
    /**
     * Created lazily by getBackgroundDrawable, reused by every row that shows the current song,
     * and dropped by clearAnimation.
     */
    protected AnimationDrawableContainer backgroundDrawable;

    public AbstractSongAdapter(int layout, int assigned_item_layout, HasPlayerViewActivity activity, ListHolder songList, int KIND, SparseIntArray player_orientations) {
        super(layout, assigned_item_layout, activity, songList, KIND, player_orientations);

        abstractSongList = songList;

        RingtoneApplication.MusicServiceHelper serviceHelper = inst.getMusicServiceHelper();
        if (serviceHelper.serviceIsInitialized()) {
            serviceHelper.getSong();
        }
        // No row starts out paused.
        pausedPosition = -1;

        // Sets inherited scale bounds (0.8 to 1.0) and pivot values for this adapter type.
        X_MIN = Y_MIN = .8f;
        X_MAX = Y_MAX = 1.0f;
        PIVOT_X = .1f;
        PIVOT_Y = .5f;
    }

    /**
     * Hook run before playback starts on a normal click; subclasses may override it.
     */
    protected void overalOnClickCode() { context.initPlayerView(); }

    @Override
    protected void initImageLoader() {
        imageLoaderLoadType = 10;
        defaultRecourceId = R.drawable.erplmiv_cekaws_tral;
    }
    @Override
    protected ListHolder<Entity> resolveFilteredList(String query) {
        ListHolder filtered = null;
        if(query.length() > 0 && abstractSongList!=null) {
            filtered = new ListHolder<>();
            for (int index = 0; index < abstractSongList.size(); index++) {
                if (abstractSongList.get(index).getName().toLowerCase().contains(query)) {
                    filtered.add(abstractSongList.get(index));
                }
            }

            filteredSongListOverloaded = filtered;
        } else filteredSongListOverloaded = null;
        return filtered;
    }


    @Override
    public MySongsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MySongsViewHolder(initHolder(parent));
    }

    @Override
    public void onBindViewHolder(MyAdapter.MyViewHolder holder, int position, List<Object> payloads) {
        // Only the first payload is tried; with no payloads, or when bindPayloads returns false,
        // the row is fully rebound by the superclass.
        if (!(payloads != null && payloads.size()>0 && holder.bindPayloads(payloads.get(0), getProperList().get(position)))) super.onBindViewHolder(holder, position, payloads);
    }


    @Override
    public void onClick(View view) {
        // If the view is no longer attached the position is invalid, get throws, and the list is
        // reloaded from getRefreshedList while the click is dropped.
        int position = recyclerView.getChildAdapterPosition(view);
        K song;
        try {
            song = getProperList().get(position);
        } catch (Exception e) { notifyDataSetChanged(1, getRefreshedList()); e.printStackTrace(); return; }
        // A null multicheckedList means multi-select mode is off, so a click plays the song
        // instead of toggling its check state.
        if (multicheckedList == null) {
            overalOnClickCode();
            RingtoneApplication.MusicServiceHelper serviceHelper = inst.getMusicServiceHelper();
            if (!serviceHelper.serviceIsInitialized()) return;
            // The source list is handed to the service before playSong, so playback follows the
            // list the user clicked in.
            setEntitySourceForSongList_OR_filteredList(song);
            serviceHelper.playSong(song); // start song
        } else {
            multicheckShortClick(view, song);
        }
    }

    @Override
    public void updateList(String text) {
        // Once the query is cleared to the empty string, the playing song's source is set again
        // from the current filter state, so later skips follow the unfiltered view.
        super.updateList(text);
        if (text!=null && text.equals("")) {
            RingtoneApplication.MusicServiceHelper serviceHelper = inst.getMusicServiceHelper();
            if(serviceHelper.isPlaying()) setEntitySourceForSongList_OR_filteredList(serviceHelper.getSong());
        }
    }

    protected void setEntitySourceForSongList_OR_filteredList(Track song) {
        // Passes the filtered list, which is null while no filter is active.
        inst.getMusicServiceHelper().setEntitySourceForSongList_OR_filteredList(null, song, filteredSongListOverloaded, false);
    }

    /**
     * Releases the shared animation; the next getBackgroundDrawable call builds a fresh one.
     */
    public void clearAnimation() {
        if(backgroundDrawable!=null) {
            backgroundDrawable.release();
            backgroundDrawable = null;
        }
    }

    public void songPrepareFailed(final Track song) {
        // indexOf returns -1 for a song not in the visible list, and then nothing is updated.
        final int position = getProperList().indexOf(song);
        if(position<0 || recyclerView == null) return;
        // RecyclerView rejects item notifications made during a layout pass, so in that case the
        // update is posted to run after it.
        if(recyclerView.isComputingLayout()) recyclerView.post(new Runnable() {
            @Override
            public void run() {
                notifyItemChanged(position, new Integer(PAYLOADS_SONG_PREPARE_FAILED)); //updates text
            }
        });
        else notifyItemChanged(position, new Integer(PAYLOADS_SONG_PREPARE_FAILED)); //updates text
    }

    public void clickNewSong(Track song) {
        if(song==null) return;
        int position = getProperList().indexOf(song);
        if(position>=0) notifyItemChanged(position, new Integer(PAYLOADS_CLICK_NEW_SONG)); //updates text
    }

    public void playNewSong(Track song, boolean notify) {
        if(song==null) return;
        // Example: song paused at row 4, new song at row 7; row 7 gets PLAY_NEW_SONG, row 4 gets
        // REFRESH_PREVIOUSLY_PAUSED_SONG, and pausedPosition becomes -1.
        int position = getProperList().indexOf(song);
        if(position>=0) notifyItemChanged(position, new Integer(PAYLOADS_PLAY_NEW_SONG)); //updates text
        // also visually stop a paused song if any
        if(pausedPosition>=0 && pausedPosition<getProperList().size()) {
            notifyItemChanged(pausedPosition, PAYLOADS_REFRESH_PREVIOUSLY_PAUSED_SONG);
            pausedPosition = -1;
        }
    }

    @Override
    public void notifyDataSetChanged(int backButtonPressType, ListHolder list) {
        abstractSongList = list;
        filteredSongListOverloaded = null;
        pausedPosition = -1;
        super.notifyDataSetChanged(backButtonPressType, abstractSongList);
    }

    @Override
    public ListHolder<Entity> clearFilteredList() {
        filteredSongListOverloaded = null;
        return super.clearFilteredList();
    }

    @Override
    protected void deleteFromMainListHolder(Entity song) {
        // Removes the song from the data loader's shared full song list, not only from this
        // adapter's list.
        inst.getDataLoaderInstance().getFullSongList().remove(song);
    }

	public void setSongCorrupted(K song) {
        // reload media data in background, then refresh the adapter
		Runnable r = new Runnable() {
    		public void run() {
                // Media data is reloaded on a new thread; the adapter refresh is then posted to
                // the UI thread, since views may only be changed there.
                inst.getDataLoaderInstance().loadMediaData(new DataLoaderProgress(context, true), -1, null, true);
                context.runOnUiThread(new Runnable() {
                    public void run() {
                        context.updateAdapter(-1, 2);
                    }
                });
            }
    	};
        Thread nt=new Thread(r);
      nt.start();
	}

    public void stopSong(Track song) {
        if(song==null) return;
        RingtoneApplication.MusicServiceHelper serviceHelper = inst.getMusicServiceHelper();
        // Returns without updating when the current song is not from this list, KIND is not 3 and
        // KIND counts as a remote track kind.
        if(!serviceHelper.isCurrentSongFromCurrentList() &&  KIND!=3 && EntityUtils.getInstance().isRemoteTrack(KIND)) return;
        int position = filteredSongListOverloaded!=null? filteredSongListOverloaded.indexOf(song) : abstractSongList.indexOf(song);
        notifyItemChanged(position, new Integer(PAYLOADS_STOP_SONG)); //updates text
    }
    public void pauseSong(Track song) {
	    // The index is taken from the full list, whether or not a filter is active.
	    this.pausedPosition = abstractSongList.indexOf(song);
        if(backgroundDrawable!=null) backgroundDrawable.stop(false);
    }
    public void resumeSong(Track song) {
        // Restarts the shared animation that pauseSong stopped.
        if(backgroundDrawable!=null) backgroundDrawable.start(1);
    }

    private AnimationDrawableContainer getBackgroundDrawable() {
        // The three frames are loaded only once; later calls return the same container until
        // clearAnimation drops it.
        if (backgroundDrawable == null) {
            Drawable[] frames = new Drawable[3];
            frames[0] = inst.customGetDrawable(R.drawable.zc1cqbr_leekuil__aia);
            frames[1] = inst.customGetDrawable(R.drawable.zc2cqbr_leekuil__aia);
            frames[2] = inst.customGetDrawable(R.drawable.zc3cqbr_leekuil__aia);
            // tint the animation frames white on dark color schemes
            if (RingtoneApplication.getApplicationInstance().getColorScheme().isDarkBackground()) {
                for (int index = 0; index < 3; index++) {
                    // SRC_IN keeps each frame's alpha shape but replaces its colour with white.
                    frames[index].setColorFilter(context.getResources().getColor(R.color.colorWhite), PorterDuff.Mode.SRC_IN);
                }
            }
            backgroundDrawable = new AnimationDrawableContainer(frames);
        }
        return backgroundDrawable;
    }

    @Override
    protected ListHolder<K> getProperList() {
        // Every position lookup goes through here, so clicks and payload updates match the rows on
        // screen.
        return filteredSongListOverloaded == null ? abstractSongList : filteredSongListOverloaded;
    }

    /**
     * Row holder for one track; it reads the adapter's lists and the shared animation directly.
     */
    class MySongsViewHolder extends MyViewHolder<K> {
        protected TextView tvDuration;
        protected View imAddToPlaylist, trackAnimationContainer;
        private TextView trackFormat;

         MySongsViewHolder(View v) {
            super(v);
        }

        /**
         * The row is found by going three parents up from the button, so this depends on the item
         * layout's nesting; the dialog gets a one-song list, and clicks are ignored in
         * multi-select mode.
         */
        protected void initPlayListFunctionalityFor_addremove_Button() {
                imAddToPlaylist.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(multicheckedList==null) {
                            int position = recyclerView.getChildAdapterPosition((View) v.getParent().getParent().getParent());
                            K song = getProperList().get(position);
                            ArrayList list = new ArrayList<>(1);
                            list.add(song);
                            context.showAddSongToPlaylistDialog(list);
                        }
                    }
                });
        }
        @Override
        protected void initView(View view) {
            super.initView(view);

            tvDuration = (TextView) view.findViewById(R.id.tvDuration);
            // add song to playlist button
            imAddToPlaylist = view.findViewById(R.id.add_to_playlist);
            // The add-to-playlist button may be missing from some item layouts, hence the null
            // check.
            if(imAddToPlaylist!=null) imAddToPlaylist.setContentDescription(context.getCustomString(R.string.wtd_ndd_r_iautaes_lnop_eydmlmtoi));

            trackAnimationContainer = view.findViewById(R.id.track_animation_container);
            trackFormat = (TextView) view.findViewById(R.id.track_format);
        }
        @Override
        protected CustomPopupMenu initPopupMenu(View v) {
            // Menu titles come from custom strings; the add and remove playlist items are
            // optional, and the remove item is always hidden here.
            CustomPopupMenu popup = new CustomPopupMenu(v.getContext(), v);
            popup.inflate(R.menu.context_menu);
            popup.getMenu().findItem(R.id.menu_share).setTitle(context.getCustomString(R.string.twasm_rudrhoinden_e_me));
            popup.getMenu().findItem(R.id.file_details).setTitle(context.getCustomString(R.string.eastn_lmo__irdeenietf_mddulwi));
            popup.getMenu().findItem(R.id.menu_edit).setTitle(context.getCustomString(R.string.trge_entimoucn_o_on_e_irneuwddt_mitdr));
            popup.getMenu().findItem(R.id.menu_tag_edit).setTitle(context.getCustomString(R.string.ndmteuswiadtid_mogrt_e_n_e));
            popup.getMenu().findItem(R.id.menu_format_conversion).setTitle(context.getCustomString(R.string.ndmrrutw_mtfcd_voaroee_non));
            popup.getMenu().findItem(R.id.menu_lyrics).setTitle(context.getCustomString(R.string.nrsmcul_yie));
            popup.getMenu().findItem(R.id.menu_assign_to).setTitle(context.getCustomString(R.string.em_tddeomaetf_ndse_itwuru_la_ns));
            if(popup.getMenu().findItem(R.id.menu_add_to_playlist)!=null) popup.getMenu().findItem(R.id.menu_add_to_playlist).setTitle(context.getCustomString(R.string.wtd_ndd_r_iautaes_lnop_eydmlmtoi));
            if(popup.getMenu().findItem(R.id.menu_remove_from_playlist)!=null) popup.getMenu().findItem(R.id.menu_remove_from_playlist).setTitle(context.getCustomString(R.string.trfl_enrimoernooplmy__sv_euwdit_memda));

            if(popup.getMenu().findItem(R.id.menu_remove_from_playlist)!=null)  popup.getMenu().findItem(R.id.menu_remove_from_playlist).setVisible(false);

            return popup;
        }
        @Override
        protected void bind(K song) {
            try {
                // show add to playlist dialog on click
                initPlayListFunctionalityFor_addremove_Button();
                upperText_name.setText(song.getName());
                lowerText.setText(song.artist);
                tvDuration.setText(Utils.convertMiliseconds(song.duration));
                Track currentSong = inst.getMusicServiceHelper().getSong();
                int position = (filteredSongListOverloaded!=null ? filteredSongListOverloaded : abstractSongList).indexOf(song);
                // Songs are matched by long id, so the current song is highlighted even when it is
                // a different object from the list item.
                if (currentSong != null && song.getLongId() == currentSong.getLongId()) {
                    backgroundDrawable= getBackgroundDrawable();
                    super.setTitleBackground(backgroundDrawable, inst.customGetDrawable(R.drawable.zc1cqbr_leekuil__aia), position);
                    setImTitleVisibility(View.GONE);
                    try {
                        // The animation runs only while playing; if start throws, a static
                        // drawable is shown instead.
                        if (inst.getMusicServiceHelper().isPlaying()) backgroundDrawable.start(2);
                    } catch(Exception e) {
                        e.printStackTrace();
                        super.setTitleBackground(backgroundDrawable, inst.customGetDrawable(R.drawable.acyclrr_pol_wbai_ak), position);
                    }
                } else {
                    initTitleImage(song, song.getImageUri(false));
                }
                int kind = song.KIND;
            } catch(Exception e) { e.printStackTrace(); }
        }
        @Override
        protected boolean bindPayloads(Object payload, K song) {
            int playbackAction = payload instanceof Integer ? (int) payload : -100;
            int position = getProperList().indexOf(song);
            if(playbackAction<0) switch (playbackAction) {
                case PAYLOADS_STOP_SONG : {
                    // kill background animation
                    stopBackgroundDrawableAndShowImageTitle(song);
                    return true;
                }
                case PAYLOADS_CLICK_NEW_SONG: {
                    updateLoadTrackProgress(song);
                    return true;
                }
                case PAYLOADS_SONG_PREPARE_FAILED: {
                    updateLoadTrackProgress(song);
                    initTitleImage(song);
                    // Returns false on purpose, so a full bind follows these partial updates.
                    return false;
                }
                case PAYLOADS_PLAY_NEW_SONG: {
                    updateLoadTrackProgress(song);
                    backgroundDrawable = getBackgroundDrawable();
                    setTitleBackground(backgroundDrawable, null, position);
                    setImTitleVisibility(View.GONE);
                    try {
                        if (inst.getMusicServiceHelper().isPlaying()) backgroundDrawable.start(3);
                    } catch(Exception e) {
                        e.printStackTrace();
                        setTitleBackground(backgroundDrawable, inst.customGetDrawable(R.drawable.acyclrr_pol_wbai_ak), position);
                    }
                    return true;
                }
                case PAYLOADS_REFRESH_PREVIOUSLY_PAUSED_SONG: {
                    // The animation is stopped only when nothing is playing, because the shared
                    // drawable may be animating the current song's row.
                    if(backgroundDrawable!=null && !inst.getMusicServiceHelper().isPlaying()) backgroundDrawable.stop(false);
                    updateLoadTrackProgress(song); // show buttons
                    setImTitleVisibility(View.VISIBLE);
                    if(getImageTitleDrawable()==null) initTitleImage(song, song.getImageUri(false));
                    return true;
                }
            }
            return false;
        }

        private void stopBackgroundDrawableAndShowImageTitle(K song) {
            if(backgroundDrawable!=null) backgroundDrawable.stop(true);
            // The title image is loaded only if the view has none yet, which avoids reloading on
            // every stop.
            if(getImageTitleDrawable()==null) initTitleImage(song, song.getImageUri(false));
            setImTitleVisibility(View.VISIBLE);
        }

        /**
         * Empty hook that subclasses override to show or hide load progress for a track.
         */
        protected void updateLoadTrackProgress(K song) {}

    }
}
