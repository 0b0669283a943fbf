/*
 * Turns the data loader's music library into selectable rows for one kind. Kind 3 gives a flat
 * list of tracks, while 0, 2 and 1 give albums, artists and folders, each holding its tracks as
 * child Items. Selection is kept in two places that the code updates together: the isChecked and
 * checkedCount fields of the Items, and the activity's multichecked list of tracks. Clicks, long
 * clicks on tracks and selectAll all change both. A checked row shrinks to 80% with a scale
 * animation, and when the animation ends it leaves a marker tag on the row that selectAll reads.
 * Long-pressing a group asks the activity to open it in a content view.
 */
package com.mp3.music.player.invenio.backup.ui;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpContentActivity;
import com.mp3.music.player.invenio.imageloader.AbstractImageLoader;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.ColoredView;
import com.mp3.music.player.invenio.utils.Utils;

import java.io.File;
import java.util.ArrayList;

/*
 * Adapter for recyclerview
 */
public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Rows for the current kind; notifyDataSetChange(int) replaces the whole list.
     */
    private ArrayList<Item> list;
    private int kind;
    private BackUpContentActivity activity;
    /**
     * Taken from the parent in onCreateViewHolder. It is used to turn clicked views into adapter
     * positions and to walk the visible rows in selectAll.
     */
    private RecyclerView recyclerView;
    private final int TRACK_VIEW = 0;
    private final int ENTITY_VIEW = 1;
    /**
     * A checked row is scaled to 0.8 of its size around its centre; an unchecked row returns to
     * 1.0.
     */
    private final float X_MIN = 0.8f;
    private final float X_MAX = 1.0f;
    private final float Y_MIN = 0.8f;
    private final float Y_MAX = 1.0f;
    private final float PIVOT_X = 0.5f;
    private final float PIVOT_Y = 0.5f;
    private final int DURATION = 300;
    /**
     * Both stay -1 until a kind from 0 to 3 picks the placeholder drawable and the ImageLoader
     * load type used for every row image.
     */
    private int defaultRecourceId = -1;
    private int imageLoaderLoadType = -1;


    /**
     * Wraps a list built elsewhere instead of loading one. The switch covers only the group kinds,
     * so with kind 3 the placeholder and load type stay -1.
     */
    public MyAdapter(int kind, ArrayList<Item> list, BackUpContentActivity ctx) {
        activity = ctx;
        this.kind = kind;
        this.list = list;
        switch (kind) {
            case 0:
                imageLoaderLoadType = 12;
                defaultRecourceId = R.drawable._lmepruabewvi;
                break;
            case 2:
                imageLoaderLoadType = 13;
                defaultRecourceId = R.drawable.wep_tvsatireir;
                break;
            case 1:
                imageLoaderLoadType = 14;
                defaultRecourceId = R.drawable.wep_rveflioedr;
                break;
        }
    }

    /**
     * Loads the rows for the kind at once; no notify is needed because the adapter is still being
     * constructed.
     */
    public MyAdapter(int kind, BackUpContentActivity ctx) {
        activity = ctx;
        notifyDataSetChange(kind);
    }

    /**
     * Rebuilds the rows from the data loader without notifying the RecyclerView. A caller whose
     * adapter is already on screen must call notifyDataSetChanged afterwards, as
     * notifyDataSetChange(Item) does.
     */
    public void notifyDataSetChange(int kind) {

        this.kind = kind;
        DataLoader dl = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
        // A fresh list is made on each call, so Items from an earlier load and their selection
        // fields are dropped, and selection is restored from the activity's lists.
        list = new ArrayList<>();
        switch (kind) {
            case 3:
                ListHolder<? extends Entity> allTracks = dl.getFullSongList();
                Item item;
                for (Entity entity : allTracks) {
                    item = new Item(entity);
                    // The activity's multichecked list is the lasting record of the selection, so
                    // a reload re-marks the tracks found there.
                    if (activity.getMulticheckedList().contains(entity)) {
                        item.isChecked = true;
                    }
                    // A track counts as backed up when its path contains any backed-up entry as a
                    // substring; for example, an entry "song.mp3" matches "/music/song.mp3". The
                    // first match ends the search.
                    if (activity.getBackedUpList() != null && !activity.getBackedUpList().isEmpty()) {
                        for (String s : activity.getBackedUpList()) {
                            // Writes one debug line for each pair of entry and track path
                            // compared.
                            Utils.logForDebug(">>>>>>>>>>>>", "s "+s+"     "+entity.getPath());
                            if (entity.getPath().contains(s)) {
                                item.backedUp = true;
                                Utils.logForDebug(">>>>>>>>>>", "match");
                                break;
                            }
                        }
                    }
                    list.add(item);
                }
                imageLoaderLoadType = 10;
                defaultRecourceId = R.drawable.erplmiv_cekaws_tral;
                break;
            case 0:
                fillList(dl.getAlbumList(), dl);
                imageLoaderLoadType = 12;
                defaultRecourceId = R.drawable._lmepruabewvi;
                break;
            case 2:
                fillList(dl.getArtistList(), dl);
                imageLoaderLoadType = 13;
                defaultRecourceId = R.drawable.wep_tvsatireir;
                break;
            case 1:
                fillList(dl.getFolderList(), dl);
                imageLoaderLoadType = 14;
                defaultRecourceId = R.drawable.wep_rveflioedr;
                break;
        }

    }

    /**
     * Builds one group Item per container. Each group holds a child Item for every track the data
     * loader returns for that container, with checked and backed-up flags set the same way as in
     * the flat track list.
     */
    private void fillList(ListHolder<? extends Entity> ls, DataLoader dl) {
        for (Entity album : ls) {
            ListHolder<Track> tracks = dl.getCurrentSongListLocal(album, null);
            ArrayList<Item> items = new ArrayList<>();
            int selectedCount = 0;
            for (Track track : tracks) {
                Item item = new Item(track);

                if (activity.getMulticheckedList().contains(track)) {
                    item.isChecked = true;
                    selectedCount++;
                }
                if (activity.getBackedUpList() != null && !activity.getBackedUpList().isEmpty()) {
                    for (String s : activity.getBackedUpList()) {
                        if (track.getPath().contains(s)) {
                            item.backedUp = true;
                            break;
                        }
                    }
                }
                items.add(item);
            }
            Item it = new Item(album, items);
            it.checkedCount = selectedCount;
            // A group starts checked only when all its tracks are. With 3 of 10 checked,
            // checkedCount is 3 and isChecked stays false; a group with no tracks gives 0 == 0 and
            // starts checked.
            if (selectedCount == items.size()) {
                it.isChecked = true;

            }
            list.add(it);
        }
    }

    @NonNull
    @Override
    public MyAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = null;
        // The parent passed in is this adapter's RecyclerView; it is stored for position lookups
        // in the click handlers and in selectAll.
        recyclerView = (RecyclerView) parent;
        try {
            if (viewType == TRACK_VIEW) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.list_track_item, parent, false);
                return new TrackViewHolder(v);
            } else {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                v = inflater.inflate(R.layout.container_list_item, parent, false);
                return new EntityViewHolder(v);
            }
        } finally {
            if (v != null) {
                v.setOnClickListener(this);
                v.setOnLongClickListener(this);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyAdapter.MyViewHolder holder, int position) {

        Item it = list.get(position);
        // Set before bind, because MyViewHolder.bind tags the title image with it;
        // notifyItemChanged in multicheckShortClick and the back button of BackUpContentView read
        // it later.
        it.____position = position;
        holder.bind(list.get(position));
        // A recycled row may still carry a fill-after scale from its previous item, so that
        // animation is cleared before the state is applied again.
        holder.getScalableView().clearAnimation();
        // There are three cases. A checked row is shrunk over 50 ms with the cancel icon shown,
        // and so is a group with some tracks checked. An unchecked track, or a group with none
        // checked, keeps full size and loses its marker tag.
        if (it.isChecked) {
            scaleView(holder.getMainView(), 50, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
            if (holder.multicheckCancel != null) {
                holder.multicheckCancel.setVisibility(View.VISIBLE);
                holder.multicheckCancel.setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
            }
        } else if (it.isTrack() || it.checkedCount == 0) {
            holder.getMainView().setTag(R.id.multichecked_view_marker, null);
            if (holder.multicheckCancel != null)
                holder.multicheckCancel.setVisibility(View.GONE);
        } else {
            scaleView(holder.getMainView(), 50, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
            if (holder.multicheckCancel != null) {
                holder.multicheckCancel.setVisibility(View.VISIBLE);
                holder.multicheckCancel.setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
            }
        }
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (kind == 3)
            return TRACK_VIEW;
        else
            return ENTITY_VIEW;
    }

    @Override
    public void onClick(View v) {
        // getChildAdapterPosition can return -1 for a view whose position is not known, and the
        // range check filters that out.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position >= 0 && position < list.size()) {
            multicheckShortClick(v, list.get(position));
        }

    }

    private void multicheckShortClick(View v, Item item) {
        // A partly selected group counts as selected, so a click on a group with 3 of 10 tracks
        // checked clears all 10 instead of completing the selection.
        if (item.isChecked || item.checkedCount > 0) {
            if (item.isTrack()) {
                item.isChecked = false;
                activity.getMulticheckedList().remove(item.entity);
            } else {

                if (item.entities != null) {
                    for (Item it : item.entities) {
                        it.isChecked = false;
                        activity.getMulticheckedList().remove(it.entity);
                    }
                    item.isChecked = false;
                    item.checkedCount = 0;
                }
                // Rebinds the group's row so that its count text is updated.
                notifyItemChanged(item.____position);
            }
            scaleView(v, DURATION, X_MIN, X_MAX, Y_MIN, Y_MAX, PIVOT_X, PIVOT_Y);
        } else {

            if (item.isTrack()) {
                item.isChecked = true;
                // The cast requires every selectable track to be a LocalTrack.
                activity.getMulticheckedList().add((LocalTrack) item.entity);
            } else {

                if (item.entities != null) {
                    for (Item it : item.entities) {
                        it.isChecked = true;
                        activity.getMulticheckedList().add((LocalTrack) it.entity);
                    }
                    item.isChecked = true;
                    // Selecting a group selects every track in it, so checkedCount becomes the
                    // number of children.
                    item.checkedCount = item.entities.size();
                    notifyItemChanged(item.____position);
                }
            }
            scaleView(v, DURATION, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
        }


        // The activity's selection info and its save button are refreshed after every click,
        // whichever branch ran.
        activity.showSelectedInfo(true,item);
        activity.displaySaveButton();

    }

    /**
     * The shared selection is emptied first so selecting all never adds duplicates; with checked
     * false the Item flags are reset as well.
     */
    public void selectAll(boolean checked) {
        activity.getMulticheckedList().clear();
        if (checked) {
            for (Item item : list) {
                if (item.isTrack()) {
                    item.isChecked = true;
                    activity.getMulticheckedList().add((LocalTrack) item.entity);
                } else {

                    if (item.entities != null) {
                        for (Item it : item.entities) {
                            it.isChecked = true;
                            activity.getMulticheckedList().add((LocalTrack) it.entity);
                        }
                        item.isChecked = true;
                        item.checkedCount = item.entities.size();
                    }
                }
            }
        } else {
            for (Item item : list) {
                item.isChecked = false;
                item.checkedCount = 0;
                if (item.entities != null) {
                    for (Item it : item.entities) {
                        it.isChecked = false;
                    }
                }
            }
        }


        // Only the rows currently attached are animated here; rows bound later take their state
        // from onBindViewHolder. The marker tag, set when a shrink ends, lets rows already in the
        // wanted state be skipped.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);

            if (checked) {
                if (view.getTag(R.id.multichecked_view_marker) == null)
                    scaleView(view, DURATION, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
            } else {
                if (view.getTag(R.id.multichecked_view_marker) != null)
                    scaleView(view, DURATION, X_MIN, X_MAX, Y_MIN, Y_MAX, PIVOT_X, PIVOT_Y);
            }
        }
        activity.displaySaveButton();
    }

//start_of_view_scaling

    private void scaleView(View frame, int duration, float fromX, float toX, float fromY, float toY, float pivotX, float pivotY) {
        Animation anim = new ScaleAnimation(
                fromX, toX, // Start and end values for the X axis scaling
                fromY, toY, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, pivotX, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, pivotY); // Pivot point of Y scaling
        anim.setFillAfter(true); // Needed to keep the result of the animation
        anim.setDuration(duration);
        // The animation runs on the inner scalable frame, while the marker tag and cancel icon
        // handled below belong to the row view passed in.
        frame.findViewById(R.id.scalable_list_item_frame).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // At the end of a shrink, the cancel icon is shown in the accent colour and the
                // row is tagged as checked. At the end of a grow, the tag is cleared and the icon
                // hidden.
                if (fromX > toX) {
                    ImageView multicheckImage = (ImageView) frame.findViewById(R.id.cancel_multicheck);
                    multicheckImage.setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor());
                    multicheckImage.setVisibility(View.VISIBLE);
                    frame.setTag(R.id.multichecked_view_marker, R.id.multichecked_view_marker);
                } else {
                    frame.setTag(R.id.multichecked_view_marker, null);
                    frame.findViewById(R.id.cancel_multicheck).setVisibility(View.GONE);
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
//end_of_view_scaling

    @Override
    public boolean onLongClick(View v) {
        // A long click on a track behaves like a short click; on a group it opens the group's
        // tracks in a content view through the activity instead of selecting them.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position >= 0 && position < list.size()) {
            Item item = list.get(position);
            if (item.isTrack()) {
                multicheckShortClick(v, list.get(position));
            } else {
                activity.showContentHolder(item);
            }
        }
        // Returning true consumes the long press, so no short click follows it.
        return true;
    }

    /**
     * Reloads only when given no item, or an item of a different kind from the one this adapter
     * shows. For example, an album adapter (kind 0) reloads on a track Item (KIND 3) but ignores
     * an album Item.
     */
    public void notifyDataSetChange(Item item) {
        if (item != null) {
            if (item.entity.KIND != kind) {
                notifyDataSetChange(kind);
                notifyDataSetChanged();
            }
        } else {
            notifyDataSetChange(kind);
            notifyDataSetChanged();
        }
    }


    //start_of_ViewHolders


    abstract class MyViewHolder extends RecyclerView.ViewHolder {

        private View mainView;
        private View scalableView;
        TextView upperText;
        TextView lowerText;
        ImageView imTitle, multicheckCancel;

        /**
         * Looks up the views shared by both row layouts. multicheckCancel is the icon shown on
         * checked rows, and scalableView is the frame the scale animations act on.
         */
        MyViewHolder(@NonNull View itemView) {
            super(itemView);
            mainView = itemView;
            upperText = itemView.findViewById(R.id.upper_text);
            lowerText = itemView.findViewById(R.id.lower_text);
            imTitle = itemView.findViewById(R.id.imTitle);
            multicheckCancel = itemView.findViewById(R.id.cancel_multicheck);
            scalableView = itemView.findViewById(R.id.scalable_list_item_frame);

        }


        public void bind(Item it) {
            upperText.setText(it.entity.getName());
            // The bound position is kept on the title image under position_view_marker.
            imTitle.setTag(R.id.position_view_marker, it.____position);
        }

        /**
         * Empty here; EntityViewHolder overrides it to refresh only the count text.
         */
        public void bindPayloads(Item it) {
        }

        private View getMainView() {
            return mainView;
        }

        private View getScalableView() {
            return scalableView;
        }

        /**
         * Requests the row image with the placeholder drawable and load type chosen for the
         * current kind. The request's position is taken from the entity's own ____position, not
         * the Item's.
         */
        void initTitleImage(Entity entity, Uri uri) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            AbstractImageLoader.ImageLoadData imageLoadData = imageLoader.new ImageLoadData(imTitle, activity, entity,
                    defaultRecourceId, imageLoaderLoadType, uri);
            imageLoadData.position = entity.____position;
            imageLoader.loadImage(imageLoadData);
        }
    }

    class TrackViewHolder extends MyViewHolder {

        /**
         * The add-to-playlist view of the track layout is reused as the backed-up marker, with its
         * own background drawable.
         */
        ColoredView backedUp;

        TrackViewHolder(@NonNull View itemView) {
            super(itemView);
            // The format label and settings button of the shared track layout are hidden in this
            // picker.
            View view = itemView.findViewById(R.id.track_format);
            view.setVisibility(View.GONE);
            itemView.findViewById(R.id._settings).setVisibility(View.GONE);
            backedUp = (ColoredView) itemView.findViewById(R.id.add_to_playlist);
            backedUp.setBackgroundResource(R.drawable.cdl2ol_uc4dkc_edpni_oa_b);

        }

        @Override
        public void bind(Item it) {
            super.bind(it);
            lowerText.setText(((LocalTrack) it.entity).artist);

            // Tracks pass their own image URI, while group rows pass null.
            initTitleImage(it.entity, ((LocalTrack) it.entity).getImageUri(false));

            // Shows the flag set when the list was built, which is true when the track's path
            // matched a backed-up entry.
            if (it.backedUp)
                backedUp.setVisibility(View.VISIBLE);
            else
                backedUp.setVisibility(View.GONE);
        }
    }

    class EntityViewHolder extends MyViewHolder {
        EntityViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.findViewById(R.id._settings).setVisibility(View.GONE);
        }

        @Override
        public void bind(Item it) {
            super.bind(it);
            // Shows "checked/total" only for a partly checked group, for example "3/10" with
            // File.separator as the divider; a fully checked or unchecked group shows empty text.
            if (!it.isChecked && it.checkedCount > 0) {
                lowerText.setText(it.checkedCount + File.separator + it.entities.size());
            } else
                lowerText.setText("");
            initTitleImage(it.entity, null);
        }

        @Override
        public void bindPayloads(Item it) {
            super.bindPayloads(it);
            // Sets the same count text as bind, without reloading the image.
            if (!it.isChecked && it.checkedCount > 0) {
                lowerText.setText(it.checkedCount + File.separator + it.entities.size());
            } else
                lowerText.setText("");
        }
    }
}
