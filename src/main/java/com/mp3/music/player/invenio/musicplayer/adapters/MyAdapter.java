/*
 * Shows a list of entities in a RecyclerView, narrowed by a case-insensitive name filter when one
 * is set, and runs a multi-select mode that a long click starts. The rows come from the filtered
 * list when it exists and from the main list otherwise; subclasses supply the main list through
 * getRefreshedList, and the adapter reloads it on most refreshes and whenever a click cannot be
 * matched to a row. Clicks map the tapped view back to its entity through getProperList. Outside
 * multi-select a click opens the entity through the host activity; inside multi-select it toggles
 * the entity and plays a shrink or grow animation, and the end of that animation marks or unmarks
 * the row with a view tag. refreshAdapter turns negative action codes into removals, insertions,
 * row changes or full redraws, and posts them for later while the RecyclerView is computing
 * layout.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.AbstractImageLoader;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.HasPlayerViewActivity;
import com.mp3.music.player.invenio.musicplayer.interfaces.HasMulticheckAndListensToDownloadedTracks;
import com.mp3.music.player.invenio.musicplayer.interfaces.MenuItemClickListener;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.utils.AnimationDrawableContainer;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.CustomPopupMenu;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.debug.DebugInfoCollector;

import java.util.Objects;

public abstract class MyAdapter<Z extends ListHolder<? extends Entity>> extends RecyclerView.Adapter<MyAdapter.MyViewHolder> implements
        View.OnClickListener, View.OnLongClickListener, HasMulticheckAndListensToDownloadedTracks {
    /**
     * refreshAdapter compares its position argument against these negative action codes. When the
     * entity is found in the reloaded list, any other value, including a real index, ends in a
     * full redraw.
     */
    public final static int REFRESH_ALL_POSITIONS = -1; //does not clear filtered list
    public final static int REMOVE_SINGLE_POSITION = -2;
    public final static int ADD_SINGLE_POSITION = -3; //will not be added if there is an active filter
    public final static int REFRESH_SINGLE_POSITION = -4;
    /**
     * Handled the same way as REFRESH_SINGLE_POSITION: only the entity's row is redrawn.
     */
    public final static int CHANGE_IMAGE = -6;
    public final static int REFRESH_ALL_POSITIONS_SORT = -10; //does not clear filtered list
    /**
     * Like REMOVE_SINGLE_POSITION, but the entity stays in the full song list. When the shown list
     * is the full song list itself, nothing is removed.
     */
    public final static int REMOVE_SINGLE_POSITION_NO_DELETE_TRACK = -11;

    private final int NO_FILTERED_LIST = -2;
    protected int SHOW_FOOTER = 0;
    /**
     * Passed with defaultRecourceId into every ImageLoadData that initTitleImage builds. Both
     * start at -1 unless a subclass assigns them.
     */
    protected int imageLoaderLoadType = -1;

    protected RingtoneApplication inst = RingtoneApplication.getApplicationInstance();
    /**
     * Null means multi-select is off. inMulticheckedMode only tests for null, so the click
     * handlers set this back to null when the last entity is removed. The host gets this same
     * object in its callbacks.
     */
    protected ListHolder<Entity> multicheckedList;
    protected int defaultRecourceId = -1;
    protected int itemLayout;
    protected int itemLayoutLight;
    protected HasPlayerViewActivity context;

    /**
     * When non-null, this list replaces abstractList for item count, ids, binding and click
     * lookup. It is a separate holder built by resolveFilteredList, so removals are applied to
     * both lists.
     */
    private ListHolder<? extends Entity> filteredList = null;
    /**
     * The main list. refreshAdapter, getEntity's recovery path and getProperList all replace it
     * with a fresh getRefreshedList result.
     */
    private ListHolder<? extends Entity> abstractList;
    /**
     * Key under which the scroll position is stored in positionsArray. It is also passed to
     * sortData, and refreshAdapter ignores entities whose KIND differs from it.
     */
    protected int KIND;
    /**
     * Only its sign matters: the host callbacks receive IS_PLAYLIST > 0, which is false at the
     * default of -1.
     */
    protected int IS_PLAYLIST = -1;
    /**
     * Scale bounds for the selection animation. Shrinking from MAX to MIN (1.0 to 0.8) marks a row
     * as selected and growing back unmarks it. The 0.5 pivots scale around the row's center.
     */
    protected float X_MIN = 0.8f;
    protected float X_MAX = 1.0f;
    protected float Y_MIN = 0.8f;
    protected float Y_MAX = 1.0f;
    protected float PIVOT_X = 0.5f;
    protected float PIVOT_Y = 0.5f;
    protected int PLAYLIST_CONTENT = -1;
    /**
     * Set only in initHolder, from the first parent seen. Until then refreshAdapter only reloads
     * the list. getEntity, selectAll and cancelMultycheck use it directly.
     */
    protected RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private final int DURATION = 300; //duration of tap animation
    public String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Map shared with the caller from KIND to the first completely visible position, rewritten on
     * every bind. It may be null.
     */
    private SparseIntArray positionsArray;

    /**
     * initImageLoader runs from this constructor before positionsArray is assigned. Subclass field
     * initializers have not run yet at that point either, so an override must not depend on them.
     */
    public MyAdapter(int itemLayout, int itemLayoutLight, HasPlayerViewActivity context, ListHolder<? extends Entity> abstractList, int KIND, SparseIntArray positionsArray) {
        this.KIND = KIND;
        this.abstractList = abstractList;
        this.itemLayout = itemLayout;
        this.itemLayoutLight = itemLayoutLight;
        this.context = context;
        initImageLoader();
        this.positionsArray = positionsArray;
        DebugInfoCollector.getInstance().setInconsistencyInfo("  --" + System.currentTimeMillis() + "--  ");
    }

    protected abstract void initImageLoader();

    /**
     * Returns null for a null or empty filter, or when there is no main list; getProperList treats
     * null as no filter. Otherwise it builds a new list, in the main list's order, of the entities
     * whose lowercased name contains the lowercased filter. For example, "Ro" keeps "Rock Song"
     * and "Intro". The result is a snapshot, and a filter that matches nothing gives an empty
     * list, which shows zero rows.
     */
    protected ListHolder<Entity> resolveFilteredList(String filter) {
        ListHolder<Entity> list = null;
        if (filter != null && filter.length() > 0 && abstractList != null) {
            String filter2 = filter.toLowerCase();
            list = new ListHolder<>();
            for (int i = 0; i < abstractList.size(); i++) {
                if (abstractList.get(i).getName().toLowerCase().contains(filter2)) {
                    list.add(abstractList.get(i));
                }
            }
        }
        return list;
    }

    protected boolean isMultyChecked(Entity entity) {
        return (multicheckedList != null && multicheckedList.contains(entity));
    }

    /**
     * Inflates the full item layout. If that throws OutOfMemoryError, it asks for a GC and
     * inflates the light layout instead; a second OutOfMemoryError is not caught. The parent is
     * cast to RecyclerView the first time, which sets recyclerView.
     */
    protected final View initHolder(ViewGroup parent) {
        View v ;
        try {
            v = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        }
        catch (OutOfMemoryError e){
            System.gc();
            v = LayoutInflater.from(context).inflate(itemLayoutLight, parent, false);
        }
        if(recyclerView == null)
            recyclerView = (RecyclerView)parent;
        return v;
    }

    /**
     * Only leaves multi-select mode. Through cancelMultycheck this also unscales the visible rows
     * and tells the host to hide its action bar.
     */
    public void destroyThisAdapter() {
        cancelMultycheck();
    }

    /**
     * Container will call this method to initialize the layout manager
     */
    public void setLayoutManager(LinearLayoutManager lm) {
        // Without a layout manager, onBindViewHolder skips saving the scroll position into
        // positionsArray.
        linearLayoutManager = lm;
    }

    @Override
    public void onBindViewHolder(MyAdapter.MyViewHolder viewHolder, int i) {
        // Runs on every bind, so positionsArray follows scrolling.
        // findFirstCompletelyVisibleItemPosition returns RecyclerView.NO_POSITION (-1) when no row
        // is fully visible.
        if(positionsArray != null && linearLayoutManager != null){
            positionsArray.put(KIND,linearLayoutManager.findFirstCompletelyVisibleItemPosition());
        }
        Entity entity = getProperList().get(i);
        // The bound index is stored on the entity. _bind and initTitleImage read it for the
        // imTitle tag and for the image load data.
        entity.____position = i;
        viewHolder._bind(entity);
        // Advertising items get none of the multi-select visuals.
        if (!EntityUtils.getInstance().isAdvertisingItem(entity)) {
            // A recycled view can still hold a fill-after scale from another entity, so it is
            // cleared first. A selected entity then gets a quick 50 ms shrink, whose end sets the
            // marker tag again. An unselected one has the tag dropped right away.
            viewHolder.getScalableView().clearAnimation();
            if (isMultyChecked(entity)) {
                scaleView(viewHolder.getMainView(), 50, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
                if (viewHolder.multicheckCancel != null) {
                    viewHolder.multicheckCancel.setVisibility(View.VISIBLE);
                    viewHolder.multicheckCancel.setColorFilter(inst.getColorScheme().getAccentColor());
                }
            }else {
                viewHolder.getMainView().setTag(R.id.multichecked_view_marker, null);
                if (viewHolder.multicheckCancel != null)
                    viewHolder.multicheckCancel.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Gives each row its entity's long id from whichever list is shown, and NO_ID for positions
     * past the end of that list.
     */
    @Override
    public long getItemId(int position) {
        if(filteredList == null){
            if(abstractList != null && abstractList.size() > position)
                return abstractList.get(position).getLongId();
        }
        else{
            if(filteredList.size() > position)
                return filteredList.get(position).getLongId();
        }
        return RecyclerView.NO_ID;
    }

    @Override
    public int getItemCount() {
        if(filteredList == null){
            if(abstractList == null) return 0;
            return abstractList.size();
        }
        return filteredList.size();
    }

    @Override
    public void onClick(View v) {
        // Null means the position could not be resolved and the lists were reloaded, so the tap is
        // ignored.
        Entity entity = getEntity(v, 1);
        if (entity == null) return;
        if (multicheckedList == null)
            context.loadContent(entity);
        else {
            multicheckShortClick(v, entity);
        }
    }

    /**
     * Requires multicheckedList to be non-null. Removing an entity plays the grow animation and
     * ends multi-select mode once the list is empty; adding one plays the shrink. Each host
     * callback receives the list after the change.
     */
    protected void multicheckShortClick(View v, Entity entity) {
        if (multicheckedList.contains(entity)) {
            multicheckedList.remove(entity);
            context.onEntityRemovedFromMultiselectList(entity, multicheckedList, IS_PLAYLIST > 0);
            scaleView(v, DURATION, X_MIN, X_MAX, Y_MIN, Y_MAX, PIVOT_X, PIVOT_Y);
            if (multicheckedList.size() == 0) multicheckedList = null;
        } else {
            multicheckedList.add(entity);
            context.onEntityAddedToMultiselectList(entity, multicheckedList, IS_PLAYLIST > 0);
            scaleView(v, DURATION, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
        }
    }

    /**
     * Returning true consumes the long press, so no click follows it. Returning false for an
     * unresolved row leaves normal handling in place.
     */
    @Override
    public boolean onLongClick(View v) {
        Entity entity = getEntity(v, 2);
        if (entity == null) return false;
        if (multicheckedList == null) {
            multicheckedList = new ListHolder<>();
        }
        // A freshly created list is empty, so the first long press always adds. Both add branches
        // fall through to the shared shrink animation below, while the remove branch plays its own
        // grow animation and returns early.
        if (multicheckedList.size() > 0) {
            if (multicheckedList.contains(entity)) {
                multicheckedList.remove(entity);
                context.onEntityRemovedFromMultiselectList(entity, multicheckedList, IS_PLAYLIST > 0);
                scaleView(v, DURATION, X_MIN, X_MAX, Y_MIN, Y_MAX, PIVOT_X, PIVOT_Y);
                if (multicheckedList.size() == 0)
                    multicheckedList = null;
                return true;
            } else {
                multicheckedList.add(entity);
                context.onEntityAddedToMultiselectList(entity, multicheckedList, IS_PLAYLIST > 0);
            }
        } else {
            multicheckedList.add(entity);
            context.onEntityAddedToMultiselectList(entity, multicheckedList, IS_PLAYLIST > 0);
        }
        scaleView(v, DURATION, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
        return true;
    }

    @Override
    public void selectAll(){
        if(multicheckedList != null) {
            multicheckedList.clear();
            for(Entity entity: abstractList){
                multicheckedList.add(entity);
            }
            for(int i=0;i<recyclerView.getChildCount();i++){
                View view = recyclerView.getChildAt(i);
                if(view.getTag(R.id.multichecked_view_marker) == null){
                    scaleView(view, DURATION, X_MAX, X_MIN, Y_MAX, Y_MIN, PIVOT_X, PIVOT_Y);
                }
            }
            context.onEntityAddedToMultiselectList(null, multicheckedList, IS_PLAYLIST > 0);
        }
    }

    @Override
    public void cancelMultycheck() {
        if (multicheckedList != null) {
            for(int i=0;i<recyclerView.getChildCount();i++){
                View view = recyclerView.getChildAt(i);
                if(view.getTag(R.id.multichecked_view_marker) != null){
                    scaleView(view, DURATION, X_MIN, X_MAX, Y_MIN, Y_MAX, PIVOT_X, PIVOT_Y);
                }
            }
            multicheckedList.clear();
            multicheckedList = null;
            context.hideMultiselectActionBar();
        }
    }

    @Override
    public boolean inMulticheckedMode() {
        if (multicheckedList != null)
            return true;
        return false;
    }

    @Override
    public void notifyTrackWasDownloaded(int KIND_SRC, int operation, Entity entity) {
        refreshAdapter(entity, operation, "0.4444");
    }

    //function should find an entity (A)by the view on which this function was called and (B)this
    //entity should be a part of the current list(main list or filtered, depending on current state)
    private Entity getEntity(View v, int t) {
        Entity entity;
        // getChildAdapterPosition gives NO_POSITION (-1) for a view whose adapter position is not
        // known. If the lookup throws, the main list is reloaded, the filter is replaced by
        // clearFilteredList's result (null here) and everything is redrawn.
        int position = recyclerView.getChildAdapterPosition(v);
        try {
            entity = getProperList().get(position);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
            abstractList = getRefreshedList();
            filteredList = clearFilteredList();
            notifyDataSetChangedCustom(1111118);
            entity = null;
        }
        return entity;
    }

    /**
     * frame is the row's root view; the animation runs on its scalable child, and fillAfter keeps
     * the final scale. Only the X values decide the direction. For example, from 1.0 to 0.8 is a
     * shrink, which shows the accent-colored cancel icon and sets the marker tag when it ends; a
     * grow hides the icon and clears the tag. A row that is still animating reads as unmarked to
     * selectAll and cancelMultycheck.
     */
    protected void scaleView(final View frame, int duration, final float from, final float to, float fromY, float toY, float pivotX, float pivotY) {
        ScaleAnimation anim = new ScaleAnimation(from, to, fromY, toY, Animation.RELATIVE_TO_SELF, pivotX, Animation.RELATIVE_TO_SELF, pivotY);
        anim.setFillAfter(true);
        anim.setDuration(duration);
        frame.findViewById(R.id.scalable_list_item_frame).startAnimation(anim);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (from > to) {
                    ImageView multicheckCancel = frame.findViewById(R.id.cancel_multicheck);
                    multicheckCancel.setColorFilter(inst.getColorScheme().getAccentColor());
                    multicheckCancel.setVisibility(View.VISIBLE);
                    // Any non-null value serves as the marker, since every check only compares the
                    // tag with null.
                    frame.setTag(R.id.multichecked_view_marker, new Integer(R.id.multichecked_view_marker));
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

    public int getKIND() {
        return KIND;
    }

    /**
     * This method will resolve filtered list and clear this list if the filter is null or empty.
     *
     * @param param  is filter param
     */
    public void updateList(String param) {
        // The filter is applied to the current main list. An empty or null filter resets
        // filteredList to null, so all items show again.
        filteredList = resolveFilteredList(param);
        notifyDataSetChangedCustom(111111);
    }

    /**
     * The code passed in is only written into the debug info before the full redraw.
     */
    public void notifyDataSetChangedCustom(int in) {
        DebugInfoCollector.getInstance().setInconsistencyInfo("  >>" + in + "<<  ");
        super.notifyDataSetChanged();
    }

    /**
     * Replaces the main list with the given one and drops any filter, which clears an active
     * search. list must be non-null because its size is logged.
     */
    public void notifyDataSetChanged(int in, Z list) {
        DebugInfoCollector.getInstance().setInconsistencyInfo("  <<" + in + ">>  ");
        Utils.logForDebug(LOG_TAG, ">" + "<<<<<<< " + list.size());
        abstractList = list;
        filteredList = null;
        super.notifyDataSetChanged();
    }

    @Override
    public void refreshAdapter(final Entity entity, final int position, String caller) {
        // add defaults to 2000; it only reaches sortData for REFRESH_ALL_POSITIONS_SORT.
        refreshAdapter(entity, position, 2000, caller);
    }

    public void refreshAdapter(final Entity entity, final int position, final int add, String caller) {
        final String platyl = "" + (entity == null ? "null" : entity.getLongId() + ":" + entity.KIND);
        final String list = "" + (abstractList == null ? "null" : abstractList.size());
        final String R_SIZE = "" + (recyclerView == null ? "null" : recyclerView.getChildCount());
        final String IK = caller;
        // The debug line records the entity, KIND, list size, action, add, visible child count and
        // caller before any change is made.
        String tp = LOG_TAG + " " + System.currentTimeMillis() + "  ent:" + platyl + "  KIND:" + KIND + "  LIST_SIZE:" + list + "  ACTION:" + position + "  ADD:" + add + "  R_SIZE:" + R_SIZE + "  CALLER:" + IK;
        DebugInfoCollector.getInstance().setInconsistencyInfo(tp);
        // With a missing or empty main list, only an add can go on; every other action is dropped
        // without a reload.
        if ((abstractList == null || abstractList.size() == 0) && position != ADD_SINGLE_POSITION)
            return;
        // Before any holder exists, the method only reloads the list and redraws when it is
        // non-empty. getRefreshedList is tried once more if the first result is empty.
        if (recyclerView == null) {
            abstractList = getRefreshedList();
            if (abstractList != null && abstractList.size() > 0) {
                notifyDataSetChangedCustom(111112);
            }else {
                abstractList = getRefreshedList();
                if (abstractList != null && abstractList.size() > 0) {
                    notifyDataSetChangedCustom(111113);
                }
            }
            return;
        }
        // The main list is reloaded before every action below, so mainListPosition is an index
        // into the fresh list. filteredList is not rebuilt here.
        abstractList = getRefreshedList();
        if (position == REFRESH_ALL_POSITIONS_SORT) {
            // RecyclerView throws IllegalStateException if it is notified while computing layout,
            // so the work is posted to run after the current pass. Each branch below follows the
            // same pattern.
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The filtered list, if any, and the main list are both sorted in place
                        // with KIND and add, then redrawn.
                        if (filteredList != null)
                            inst.getDataLoaderInstance().sortData(filteredList, MyAdapter.this.KIND, add);
                        inst.getDataLoaderInstance().sortData(abstractList, MyAdapter.this.KIND, add);
                        notifyDataSetChangedCustom(111114);
                    }
                });
            }else {
                if (filteredList != null)
                    inst.getDataLoaderInstance().sortData(filteredList, MyAdapter.this.KIND, add);
                inst.getDataLoaderInstance().sortData(abstractList, MyAdapter.this.KIND, add);
                notifyDataSetChangedCustom(111115);
            }
            return;
        }
        if (position == REFRESH_ALL_POSITIONS) {
            if (recyclerView.isComputingLayout()) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads again inside the runnable, so the redraw uses the list as it is
                        // when the runnable runs.
                        abstractList = getRefreshedList();
                        notifyDataSetChangedCustom(99);
                    }
                });
            }else {
                abstractList = getRefreshedList();
                notifyDataSetChangedCustom(111117);
            }
            return;
        }
        // From here on every action needs a non-null entity. Entities from another KIND are
        // ignored.
        if (KIND != entity.KIND) return;
        final int mainListPosition = abstractList.indexOf(entity);
        // If the entity is not in the fresh main list, a full redraw replaces the single-row
        // update.
        if (mainListPosition < 0){
            abstractList = getRefreshedList();
            notifyDataSetChangedCustom(111118);
            return;
        }
        Long c = new Long(System.currentTimeMillis());
        if (mainListPosition >= 0) {
            // The full song list is used to tell whether the shown list is that same holder and
            // whether a removal should also touch it.
            final ListHolder<Entity> l2 = (ListHolder) RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFullSongList();
            if (position == REMOVE_SINGLE_POSITION_NO_DELETE_TRACK) {
                //the entity stays in the full song list
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The main list loses the entity by index and the filtered list by
                            // value. The notification uses the filtered index when a filter is
                            // active and the main index otherwise. For example, an entity at main
                            // index 3 and filtered index 1 gives notifyItemRemoved(1).
                            if (abstractList != l2) {
                                abstractList.remove(mainListPosition);
                                if (filteredList != null) {
                                    // The index is read before the removal so it matches the row
                                    // that disappears. If the entity was filtered out, remove
                                    // returns false and no notification is sent.
                                    int filteredListPosition = filteredList.indexOf(entity);
                                    if (filteredList.remove(entity))
                                        notifyItemRemoved(filteredListPosition);
                                } else
                                    notifyItemRemoved(mainListPosition);
                            }
                        }
                    });
                } else {
                    if (abstractList != l2) {
                        abstractList.remove(mainListPosition);
                        if (filteredList != null) {
                            int filteredListPosition = filteredList.indexOf(entity);
                            if (filteredList.remove(entity))
                                notifyItemRemoved(filteredListPosition);
                        } else
                            notifyItemRemoved(mainListPosition);
                    }
                }
            } else if (position == REMOVE_SINGLE_POSITION) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            abstractList.remove(mainListPosition);
                            // Unlike the no-delete variant, this also removes the entity from the
                            // full song list whenever that is a different holder from the shown
                            // list.
                            if (abstractList != l2) {
                                l2.remove(entity);
                            }
                            if (filteredList != null) {
                                int filteredListPosition = filteredList.indexOf(entity);
                                if (filteredList.remove(entity))
                                    notifyItemRemoved(filteredListPosition);
                            } else
                                notifyItemRemoved(mainListPosition);
                        }
                    });
                } else {
                    abstractList.remove(mainListPosition);
                    if (abstractList != l2) {
                        l2.remove(entity);
                    }
                    if (filteredList != null) {
                        int filteredListPosition = filteredList.indexOf(entity);
                        if (filteredList.remove(entity))
                            notifyItemRemoved(filteredListPosition);
                    } else
                        notifyItemRemoved(mainListPosition);
                }
            } else if (position == CHANGE_IMAGE) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            // Only one row is redrawn. With a filter active, the row is looked up
                            // in the filtered list and skipped if the entity is filtered out.
                            if (filteredList == null)
                                notifyItemChanged(mainListPosition);
                            else {
                                int filteredListPosition = filteredList.indexOf(entity);
                                if (filteredListPosition >= 0)
                                    notifyItemChanged(filteredListPosition);
                            }
                        }
                    });
                } else {
                    if (filteredList == null)
                        notifyItemChanged(mainListPosition);
                    else {
                        int filteredListPosition = filteredList.indexOf(entity);
                        if (filteredListPosition >= 0)
                            notifyItemChanged(filteredListPosition);
                    }
                }
            } else if (position == REFRESH_SINGLE_POSITION) {
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (filteredList == null) {
                                notifyItemChanged(mainListPosition);
                            } else {
                                int filteredListPosition = filteredList.indexOf(entity);
                                if (filteredListPosition >= 0) {
                                    notifyItemChanged(filteredListPosition);
                                }
                            }
                        }
                    });
                } else {
                    if (filteredList == null) {
                        notifyItemChanged(mainListPosition);
                    } else {
                        int filteredListPosition = filteredList.indexOf(entity);
                        if (filteredListPosition >= 0)
                            notifyItemChanged(filteredListPosition);
                    }
                }
            } else if (position == ADD_SINGLE_POSITION) {
                // Expects the entity to be present already in the reloaded main list at
                // mainListPosition. The insertion is announced only when no filter is active.
                if (filteredList == null) {
                    if (recyclerView == null) notifyItemInserted(mainListPosition);
                    else {
                        if (recyclerView.isComputingLayout()) {
                            recyclerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyItemInserted(mainListPosition);
                                }
                            });
                        }else {
                            notifyItemInserted(mainListPosition);
                        }
                    }
                }
            } else {
                // Any other action code redraws the whole list.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChangedCustom(1111114);
                        }
                    });
                } else {
                    notifyDataSetChangedCustom(1111115);
                }
            }
        } else if (recyclerView.isComputingLayout()) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChangedCustom(1111116);
                }
            });
        } else {
            notifyDataSetChangedCustom(1111117);
        }
    }

    /**
     * This method should return the current valid list
     */
    protected abstract ListHolder<? extends Entity> getRefreshedList();

    /**
     * Loads the main list on first use. A filter takes precedence over the main list, and the
     * result is still null if getRefreshedList returns null.
     */
    protected ListHolder<? extends Entity> getProperList() {
        if (abstractList == null)
            abstractList = getRefreshedList();
        return filteredList == null ? abstractList : filteredList;
    }

    protected abstract void deleteFromMainListHolder(Entity entity);

    /**
     * Returning null makes getEntity's recovery path drop the filter. Subclasses can override this
     * to supply another filtered list.
     */
    protected ListHolder<Entity> clearFilteredList() {
        return null;
    }

    /**
     * Like removeMediumRectangleView, onItemMove, hideFooter and showFooter, this is an empty hook
     * for subclasses that this class never calls.
     */
    public void setMediumRectangleView(View mediumSizeRectangle) {
    }

    public void removeMediumRectangleView() {

    }

    public void onItemMove(int from, int to) {

    }

    public void hideFooter(){}
    public void showFooter(){}

    /**
     * An inner class, so holders reach the adapter's context, multicheckedList, getEntity and
     * click listeners. Views are found by id, and the optional ones stay null when a layout lacks
     * them.
     */
    public abstract class MyViewHolder<T extends Entity> extends RecyclerView.ViewHolder {
        protected ImageView multicheckCancel, imTitle;
        protected View titleBackground; //could be null
        protected TextView upperText_name, lowerText;
        private View mainView;
        private View scalableView;

        /**
         * initView runs from this constructor, so a subclass override runs before the subclass's
         * own field initializers.
         */
        MyViewHolder(View v) {
            super(v);
            mainView = v;
            // This is the same frame that scaleView animates; onBindViewHolder clears its
            // animation when the holder is rebound.
            scalableView = v.findViewById(R.id.scalable_list_item_frame);
            initView(v);
        }

        private View getMainView() {
            return mainView;
        }

        private View getScalableView() {
            return scalableView;
        }

        protected Drawable getImageTitleDrawable() {
            return imTitle.getDrawable();
        }

        /**
         * GONE fades out over 100 ms; any other visibility, INVISIBLE included, fades in.
         * setAnimation only attaches the animation, which runs when the view is next drawn.
         */
        protected void setImTitleVisibility(int visibility) {
            Animation anim;
            if (visibility == View.GONE) {
                anim = new AlphaAnimation(1f, 0.0f);
                anim.setDuration(100);
                anim.setInterpolator(new AccelerateInterpolator());
            } else {
                anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(100);
                anim.setInterpolator(new AccelerateInterpolator());
            }
            imTitle.setAnimation(anim);
            imTitle.setVisibility(visibility);
        }

        protected void initView(View v) {
            multicheckCancel = v.findViewById(R.id.cancel_multicheck);
            imTitle = (ImageView) v.findViewById(R.id.imTitle);
            titleBackground = v.findViewById(R.id.title_background);
            upperText_name = (TextView) v.findViewById(R.id.upper_text);
            lowerText = (TextView) v.findViewById(R.id.lower_text);

            imSettings = v.findViewById(R.id._settings);
            // The settings button is optional. In multi-select mode tapping it acts like tapping
            // the row; otherwise it opens the entity popup.
            if (imSettings != null) {
                imSettings.setContentDescription(context.getCustomString(R.string.emgtsd_omieettndse_itwurt_li_nn));
                imSettings.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v2) {
                        //the item's main view is three levels above the settings button
                        View v1 = (View) v2.getParent().getParent().getParent();
                        if (multicheckedList == null) {
                            // The entity is resolved at click time from the row's current adapter
                            // position, not the position at bind time.
                            Entity entity = getEntity(v1, 3);
                            if (entity == null) return;
                            CustomPopupMenu popupMenu = initPopupMenu(v2);
                            // The menu header gets its text in the accent color. menu_rename is
                            // expected in the menu, and menu_delete is checked because a menu may
                            // lack it.
                            MenuItem item = popupMenu.getMenu().findItem(R.id.menu_title);
                            SpannableString spanString = new SpannableString(context.getCustomString(R.string.emgtsd_omieettndse_itwurt_li_nn));
                            spanString.setSpan(new ForegroundColorSpan(inst.getColorScheme().getAccentColor()), 0, spanString.length(), 0);
                            item.setTitle(spanString);
                            popupMenu.getMenu().findItem(R.id.menu_rename).setTitle(context.getCustomString(R.string.roumidmr__eetamneenn_dw));
                            if (popupMenu.getMenu().findItem(R.id.menu_delete) != null)
                                popupMenu.getMenu().findItem(R.id.menu_delete).setTitle(context.getCustomString(R.string.routidmd__eetemleenn_dw));
                            popupMenu.setOnMenuItemClickListener(new MenuItemClickListener(context, entity));
                            popupMenu.show(context);
                        }else {
                            MyAdapter.this.onClick(v1);
                        }
                    }
                });
            }
            // The row root routes both clicks to the adapter. getEntity maps a view back through
            // getChildAdapterPosition, which only works for the RecyclerView's direct children, so
            // the listeners belong on the root.
            v.setOnClickListener(MyAdapter.this);
            v.setOnLongClickListener(MyAdapter.this);
        }

        private View imSettings ;

        /**
         * imTitle is tagged with the bound position before the subclass's bind runs.
         */
        protected void _bind(T entity) {
            if(imTitle != null)
                imTitle.setTag(R.id.position_view_marker, new Integer(entity.____position));
            bind(entity);
        }

        protected abstract void bind(T entity);

        protected abstract boolean bindPayloads(Object obj, T entity);

        /**
         * Inflates the shared entity settings menu and sets its change-image title; the caller
         * then sets the remaining titles and shows it.
         */
        protected CustomPopupMenu initPopupMenu(View imgView) {
            CustomPopupMenu menu = new CustomPopupMenu(imgView.getContext(), imgView);
            menu.inflate(R.menu.entity_setting_menu);
            menu.getMenu().findItem(R.id.menu_change_image).setTitle(context.getCustomString(R.string._metn_amo_garenenheic_mddugwi));
            return menu;
        }

        protected void initTitleImage(Entity entity) {
            initTitleImage(entity, null);
        }

        protected void initTitleImage(Entity entity, Uri uri) {
            ImageLoader loader = ImageLoader.getInstance();
            // requireNonNull fails at once if there is no ImageLoader instance. The request
            // carries imTitle, the adapter's default resource and load type, the optional uri and
            // the entity's bound position.
            AbstractImageLoader.ImageLoadData data = Objects.requireNonNull(loader).new ImageLoadData(imTitle, context, entity, defaultRecourceId, imageLoaderLoadType, uri);
            data.position = entity.____position;
            loader.loadImage(data);
        }

        /**
         * A non-null container is stopped and handed the background and title views before the
         * drawable is applied. titleBackground must exist whenever drawable is non-null.
         */
        protected void setTitleBackground(AnimationDrawableContainer abc, Drawable drawable, int width) {
            if (abc != null) {
                abc.stop(true);
                abc.setViewTags(titleBackground, imTitle);
            }
            if (drawable != null)
                titleBackground.setBackground(drawable);
        }

    }

}
