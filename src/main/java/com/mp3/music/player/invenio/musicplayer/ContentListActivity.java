/*
 * Shows the tracks of one entity in a RecyclerView under a collapsing toolbar header, and mirrors
 * the music service's playback state into that list. onCreate sets the layout and activity fields
 * before calling the base class, gets the entity only when write-storage permission is granted,
 * then styles the toolbar and calls initView. initView builds the adapter, which is also stored in
 * hasMulticheck__AndListenDownloads so base-class callbacks reach it, and then loads the header
 * and background images. Playback callbacks are registered in onResume and removed in onPause and
 * onDestroy. Edits, deletions, renames and sort changes refresh the adapter and report back to the
 * caller through setResult codes such as RESULT_OK, -2 and -4.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.imageloader.ImageLoader;
import com.mp3.music.player.invenio.musicplayer.adapters.ContentViewAdapter;
import com.mp3.music.player.invenio.musicplayer.adapters.CustomLinearLayoutManager;
import com.mp3.music.player.invenio.musicplayer.adapters.MyAdapter;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.services.MusicServiceCallback;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.lang.reflect.Method;

/**
 * Registers itself for three roles: MusicServiceCallback for playback events, View.OnClickListener
 * for the image button, and Handler.Callback for the background image loaded off the main flow.
 */
public class ContentListActivity extends HasPlayerViewActivity implements MusicServiceCallback, View.OnClickListener, Handler.Callback {
    public static final String ACTIVITY_ADVERTISING_TAG = "C";
    /**
     * Assigned to activityId in onCreate.
     */
    public static final int CONTENT_ACTIVITY_ID = 6661;
    public final String LOG_TAG = getClass().getSimpleName();
    private ImageView imageView;
    private ContentViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Set in onCreate only when write-storage permission is granted; the header, title, result
     * codes and image change all read it.
     */
    private Entity entity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These fields are assigned before super.onCreate, which runs after them and can therefore
        // read them.
        ADVERTISING_TAG = "C";
        contentView = R.layout.content_layout;
        contentViewLight = R.layout.content_layout_light;
        activityId = CONTENT_ACTIVITY_ID;

        setTheme(appInstance.getThemeNoActionBar_());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // If the base class flagged the activity for termination, the method stops before touching
        // any view.
        if (terminateActivity) return;

        // Without permission, the player view is cleared and the activity stops here, so initView
        // never runs and adapter stays null; onDestroy checks adapter for null for this reason.
        if (checkWriteStoragePermission(false)) {
            entity = appInstance.getEntityForContentListActivity(this);

        } else {
            playerHolder.removeAllViews();
            forcedStop();
            return;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.cmakec_nu_ib);
            // Only for colour scheme id 6 is the up arrow tinted, by multiplying it with the app
            // bar text colour.
            if (appInstance.getColorScheme().getId() == 6)
                drawable.setColorFilter(appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.MULTIPLY);
            if (appPrefsInstance.isUseRTLFlag() && appPrefsInstance.isRTL()) {
                // The rotation pivot is read from the wrapper's bounds at draw time, so it is
                // the drawable's centre as it is drawn. With 48x48 bounds, the arrow is
                // turned 180 degrees around (24, 24).
                // mirror the arrow for right-to-left layouts
                drawable = new LayerDrawable(new Drawable[]{drawable}) {
                    @Override
                    public void draw(Canvas canvas) {
                        canvas.save();
                        canvas.rotate(180, getBounds().exactCenterX(), getBounds().exactCenterY());
                        super.draw(canvas);
                        canvas.restore();
                    }
                };
            }
            ab.setHomeAsUpIndicator(drawable);
            ab.setDisplayHomeAsUpEnabled(true);
        }
        FloatingActionButton fab = findViewById(R.id.upload_image_button_content);
        final CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
        final View titleScrim = findViewById(R.id.title_scrim);
        int primaryColorValue = appInstance.getColorScheme().getPrimaryColor();


        // Builds the scrim behind the title: the primary colour at alpha 180 at the bottom, black
        // at alpha 120 in the middle, and fully transparent at the top, because of the BOTTOM_TOP
        // orientation.
        int startColor = Color.argb(180, Color.red(primaryColorValue), Color.green(primaryColorValue), Color.blue(primaryColorValue));
        int middleColor = Color.argb(120, 0x00, 0x00, 0x00);
        int endColor = Color.argb(0, 0x00, 0x00, 0x00);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable gradient = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{startColor, middleColor, endColor});
        titleScrim.setBackground(gradient);


        collapsingToolbarLayout.setTitle(entity.getName());
        // In right-to-left mode both the collapsed and expanded titles are aligned to the end
        // edge, matching the mirrored arrow above.
        if (appPrefsInstance.isUseRTLFlag() && appPrefsInstance.isRTL()) {
            collapsingToolbarLayout.setCollapsedTitleGravity(Gravity.END);
            collapsingToolbarLayout.setExpandedTitleGravity(Gravity.BOTTOM | Gravity.END);
        }

        // A tap on the button goes to onClick, which starts the entity image change.
        fab.setOnClickListener(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While paused the activity hears no events, so on resume it marks the currently playing
        // song itself. It passes false, as the RESUME_SONG case does, not true as START_SONG does.
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().addServiceCallbackListener(this);
        if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper().isPlaying()) {
            adapter.playNewSong(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong(), false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        RingtoneApplication.getApplicationInstance().getMusicServiceHelper().removeServiceCallbackListener(this);
        // Clears the playing mark before unregistering, since later playback changes will not
        // reach this activity until onResume.
        if (RingtoneApplication.getApplicationInstance().getMusicServiceHelper().isPlaying()) {
            adapter.stopSong(RingtoneApplication.getApplicationInstance().getMusicServiceHelper().getSong());
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // background image loaded
        if (msg.what == 24) {
            ImageView bg = findViewById(R.id.background_image);
            Bitmap bitmap = (Bitmap) msg.obj;
            if (bitmap == null) {
                bg.setVisibility(View.GONE);
            } else {
                bg.setImageBitmap(bitmap);
            }
            return false;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Unregisters again in case the activity is destroyed without a matching onPause having
        // removed the listener.
        if (appInstance.getMusicServiceHelper() != null)
            appInstance.getMusicServiceHelper().removeServiceCallbackListener(this);
        if (adapter != null) adapter.clearAnimation();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    protected void initOnQueryTextListener() {
        // On submit, a query is sent only when a network is active and the text is not blank;
        // otherwise a toast is shown. Every text change, including an empty string, is sent at
        // once, lowercased, with no network check.
        queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    searchView.clearFocus();
                    String newText = s;
                    if ((s != null) && TextUtils.getTrimmedLength(newText) > 0) {
                        sendQuery(newText.toLowerCase());
                    }
                } else {
                    CustomToast.makeText(ContentListActivity.this, getCustomString(R.string.nooonecn_cnti), Toast.LENGTH_LONG).show();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                sendQuery(s.toLowerCase());
                return true;
            }
        };
    }

    @Override
    public void refreshAdapterAfterImagePicker(Entity entity1) {
        loadHeaderImage();
        if (entity1.KIND == 0) {
            adapter = new ContentViewAdapter(ContentListActivity.this, entity1);
            hasMulticheck__AndListenDownloads = adapter;
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Dispatches on the request code that started each child activity. Any exception,
            // including one from a null data intent, is caught and only printed.
            switch (requestCode) {
                case 1:
                    onTrackEditorResult(data);
                    break;
                case 11:
                    onTagEditorResult(data);
                    setResult(RESULT_OK);
                    break;
                case 66:
                    onTrackConvertResult(data);
                    break;
                case 147:
                    changeAlbumImage(resultCode, data);
                    break;
                case 1111:
                    // result code asking to redirect to another entity
                    if (resultCode == 5820784) {
                        setActivityResultRedirect(data.getLongExtra("redirect_ent_id", -1L), data.getIntExtra("redirect_id", -1));
                    } else if (resultCode == RESULT_OK) {
                        appInstance.getMusicServiceHelper().refreshSongListByEntitySource();
                        // Reloads the whole list with no entity and code -1, after the service has
                        // rebuilt its song list from the entity source.
                        adapter.refreshAdapter(null, -1, "0.44448888");
                        setResult(resultCode);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void changeAlbumImage(int resultCode, Intent data) {
        super.changeAlbumImage(resultCode, data);
        // Result code -4 is used here, as in removeFromPlaylistCallback, after the album image
        // changes.
        setResult(-4);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.action_servmenu:
                showMenuOptions();
                break;
            case android.R.id.home:
                // The up button applies the same empty-list result as the back key before
                // finishing.
                setResultRemoveSinglePositionIfCurrentListIsEmpty();
                finish();
                break;


        }
        return true;
    }

    @Override
    public void onPlaybackEvent(Track track, int what) {
        // START_SONG and RESUME_SONG both mark the track, with true and false respectively.
        // PAUSE_SONG and STOP_SONG clear or pause it, and adapter may be null when onCreate
        // stopped early.
        switch (what) {
            case START_SONG:
                if (adapter != null)
                    adapter.playNewSong(track, true);
                break;
            case RESUME_SONG:
                if (adapter != null)
                    adapter.playNewSong(track, false);
                break;
            case PAUSE_SONG:
                if (adapter != null)
                    adapter.pauseSong(track);
                break;
            case STOP_FOREGROUND:
                clearPlayerView();
                // falls through
            case STOP_SONG:
                if (adapter != null)
                    adapter.stopSong(track);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        try {
            // The tag editor class is reached by name through reflection. It is built with its
            // no-argument constructor and changeEntityImage is called with this activity and the
            // entity. If any step fails, the exception is only logged in debug builds and nothing
            // else happens.
            Class<?> itemClass = Class.forName("com.mp3.music.player.invenio.tageditor.TagItemWrapper");
            Object item = itemClass.newInstance();
            Method method = itemClass.getDeclaredMethod("changeEntityImage", HasMenuItemActivity.class, Entity.class);
            method.invoke(item, ContentListActivity.this, entity);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    @Override
    protected void onTrackEditorResult(Intent data) {
        // A missing "RET" extra leaves the list and result unchanged. For a folder, the list is
        // refreshed only when the edited track's folder path equals this folder's path, yet
        // RESULT_OK is set for any edited track.
        LocalTrack editedTrack = (LocalTrack) data.getSerializableExtra("RET");
        if (editedTrack != null) {
            if (EntityUtils.getInstance().isFolder(entity)) {
                String folderPath = DataLoader.getFolderPathFromFullPath(editedTrack.getPath());
                if (entity.getPath().equals(folderPath))
                    hasMulticheck__AndListenDownloads.refreshAdapter(null, -1, "0.4445");
            }
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onTrackConvertResult(Intent data) {
        // A conversion always refreshes the list and reports RESULT_OK, whatever the converted
        // track is.
        hasMulticheck__AndListenDownloads.refreshAdapter(null, -1, "0.4446");
        setResult(RESULT_OK);
    }

    /**
     * The order matters: adapter and imageView must exist before loadHeaderImage, because the
     * playlist drag helper captures the adapter and the header loader draws into imageView.
     */
    public void initView() {

        recyclerView = findViewById(R.id.listView);
        adapter = new ContentViewAdapter(ContentListActivity.this, entity);

        hasMulticheck__AndListenDownloads = adapter;

        LinearLayoutManager linearLayoutManager = getLayoutManager();
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        imageView = findViewById(R.id.imTitle);

        loadHeaderImage();

        ImageView bg = findViewById(R.id.background_image);
        if (bg != null) {
            if (GlobalPreferences.getInstance().isUseBackgroundImage()) {
                // Background id -2 uses a bundled drawable stretched with FIT_XY. Any other id is
                // loaded asynchronously and arrives in handleMessage as message 24, shown with
                // CENTER_CROP.
                if (GlobalPreferences.getInstance().getBackgroundImageId() == -2) {
                    Utils.logForDebug(LOG_TAG, ">>>>>>>>LLLLLLLLLLLLLLLLLLL<<<<<<<<<<<<<<<<");
                    bg.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.btaoudenkprcrage_));
                    bg.setScaleType(ImageView.ScaleType.FIT_XY);

                } else {
                    bg.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.loadImage(imageLoader.new ImageLoadData(new Handler(this), 24, GlobalPreferences.getInstance().getBackgroundImageId()));

                }
            } else {
                bg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Checks are made in order: folder first, then KIND 0, KIND 2 and playlist, so an entity
     * matching several takes the first branch. Only folders show the title text with their path,
     * and only playlists get drag-to-reorder.
     */
    private void loadHeaderImage() {
        TextView tvTitle = findViewById(R.id.tv_curr_title);
        tvTitle.setVisibility(View.GONE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        if (EntityUtils.getInstance().isFolder(entity)) {
            imageLoader.loadImage(imageLoader.new ImageLoadData(imageView, this, entity, R.drawable.gol_firbed, 20));
            tvTitle.setText(entity.getPath());
            tvTitle.setVisibility(View.VISIBLE);
        } else if (entity.KIND == 0) {
            imageLoader.loadImage(imageLoader.new ImageLoadData(imageView, this, entity, R.drawable.iul_bbagm, 22));
        } else if (entity.KIND == 2) {
            imageLoader.loadImage(imageLoader.new ImageLoadData(imageView, this, entity, R.drawable.grt_aitbsi, 21));
        } else if (EntityUtils.getInstance().isPlaylist(entity)) {
            imageLoader.loadImage(imageLoader.new ImageLoadData(imageView, this, entity, R.drawable.lybglitisap_, 23));
            // The touch callback holds the adapter present at this moment, so it must already be
            // set.
            ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(adapter);
            ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);

        }

    }

    private void refreshListView(String newText) {
        sendQuery(newText.toLowerCase());
    }

    /**
     * Filtering is done entirely by the adapter; callers lowercase the text first.
     */
    private void sendQuery(String text) {
        adapter.updateList(text);
    }

    private LinearLayoutManager getLayoutManager() {
        // Always a vertical list, using the project's own LinearLayoutManager subclass.
        LinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public void removeFromPlaylistCallback(Entity playlist, Track song) {
        // Removes only this song's row from the adapter and reports -4 before the base class
        // finishes the playlist removal.
        adapter.refreshAdapter(song, MyAdapter.REMOVE_SINGLE_POSITION_NO_DELETE_TRACK, "0.44431");
        setResult(-4);
        super.removeFromPlaylistCallback(playlist, song);
    }

    @Override
    public void removeEntityCallback(ListHolder<Entity> selectedEntities, ListHolder<Entity> _list) {
        // Entities shown in this list are removed through the adapter with code -2. Any other
        // entity is removed only from the data loader's full song list.
        for (Entity entity1 : selectedEntities) {
            if (adapter.getCurrentAdapterList().contains(entity1))
                adapter.refreshAdapter(entity1, -2, "0.4446");
            else appInstance.getDataLoaderInstance().getFullSongList().remove(entity1);
        }
        super.removeEntityCallback(selectedEntities, _list);
        setResult(RESULT_OK);
    }

    @Override
    public void renameEntityCallback(Entity[] _entity) {
        super.renameEntityCallback(_entity);
        // Only the first array element is used, and only when it is non-null.
        if (_entity[0] != null)
            adapter.refreshAdapter(_entity[0], -4, "0.4447");
    }

    @Override
    public void updateAdapter(int sortType, int position) {
        // The local entity hides the field and is read from the application's temporary entity.
        // The position argument is ignored.
        Entity entity = appInstance.getTempEntity();
        adapter.refreshAdapter(entity, sortType, "0.4448");
        setResult(RESULT_OK);
    }

    @Override
    protected void _customBackPressedCode() {
        setResultRemoveSinglePositionIfCurrentListIsEmpty();
    }

    /**
     * Playlists never report -2. For other entities, -2 is set only when the adapter exists and
     * its song list is empty on leaving.
     */
    private void setResultRemoveSinglePositionIfCurrentListIsEmpty() {
        if (!(EntityUtils.getInstance().isPlaylist(entity))) {
            if (adapter != null) {
                if (adapter.getSongList().size() == 0)
                    setResult(-2);
            }
        }
    }

    protected void showMenuOptions() {
        // The stored sort type is 1-based while dialog items are 0-based. For example, sort type 2
        // preselects item 1, and the listener adds 1 back when it applies the choice.
        String[] items = {getCustomString(R.string.blarethap_tso), getCustomString(R.string.reastodt_), getCustomString(R.string.ztosrise_)};

        CustomDialog builder = new CustomDialog(this);
        int sortType = RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getSortType(3);
        SortDialogClickListener clickListener = new SortDialogClickListener(sortType - 1);
        builder.setTitle(getCustomString(R.string.oicersosleet_e_thvr))
                .setSingleChoiceItems(items, sortType - 1, clickListener)
                .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), clickListener)
                .setPositiveButton(getCustomString(R.string.otunt_bko), clickListener);
        showCustomDialog(builder);
    }

    /**
     * Enables reordering of playlist rows by long-press drag, with no swipe action.
     */
    private class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

        MyAdapter adapter;

        public SimpleItemTouchHelperCallback(MyAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Dragging is allowed only up and down. A swipe flag of 0 disables swiping, so
            // onSwiped is never reached in practice.
            final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            final int swipeFlags = 0;
            return makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, dragFlags) | makeFlag(ItemTouchHelper.ACTION_STATE_SWIPE, swipeFlags);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Each step of a drag passes the two adapter positions to onItemMove and returns true
            // to accept the move.
            int fromPosition = source.getAdapterPosition();
            int toPosition = target.getAdapterPosition();
            adapter.onItemMove(fromPosition, toPosition);
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public boolean isLongPressDragEnabled() {
            return true;
        }
    }

    /**
     * BASE_POSITION keeps the preselected index, while clickedItemPosition follows the user's
     * taps. Choosing an item applies nothing until the positive button is pressed.
     */
    private final class SortDialogClickListener implements CustomDialog.OnClickListener, CustomDialog.OnSingleChoiceListener {
        private final int BASE_POSITION;
        private int clickedItemPosition;

        SortDialogClickListener(int id) {
            clickedItemPosition = id;
            BASE_POSITION = id;

        }

        @Override
        public void onClick(CustomDialog dialog, int which) {
            // positive button
            if (which == 1) {
                // Re-sorts only when the choice differs from the initial one. For example, base 1
                // with item 0 picked refreshes with sort type 1. Every button dismisses the
                // dialog.
                if (clickedItemPosition != BASE_POSITION)
                    adapter.refreshAdapter(null, -10, clickedItemPosition + 1, "0.44432");
            }
            dialog.dismiss();
        }

        @Override
        public void onClick(CustomDialog dialog, int which, long id) {
            // Only records the tapped index; the sort is applied when the positive button is
            // pressed.
            clickedItemPosition = which;
        }

    }
}
