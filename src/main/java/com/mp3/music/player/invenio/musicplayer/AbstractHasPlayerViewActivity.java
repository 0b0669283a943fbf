/*
 * Base for screens that host the shared player view and a multiselect action bar. The application
 * holds the PlayerControllerView, and each screen borrows it: onCreate and onResume attach it to
 * this screen's player_holder, detaching it from a previous parent when needed, while onPause and
 * onDestroy unlink it and empty the holder so another screen can take it. Subclasses must set
 * contentView before onCreate runs, set hasMulticheck__AndListenDownloads before editor results or
 * downloads arrive, and provide initOnQueryTextListener. Multiselect changes flow through
 * onEntityAdded/RemovedFromMultiselectList into a MulticheckGroupOperationsListener, which drives
 * the action bar's buttons.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.interfaces.HasMulticheckAndListensToDownloadedTracks;
import com.mp3.music.player.invenio.musicplayer.interfaces.MulticheckGroupOperationsListener;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.LocalTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;

import java.util.ArrayList;

public abstract class AbstractHasPlayerViewActivity extends HasMenuItemActivity {
    /**
     * Layout resource id the subclass must set before super.onCreate, because onCreate inflates it
     * directly.
     */
    protected int contentView;
    /**
     * Fallback layout that is tried only if inflating contentView runs out of memory; 0 means no
     * fallback is used.
     */
    protected int contentViewLight;
    /**
     * Receives adapter refreshes and download notices. The result handlers and
     * notifyTrackWasDownloaded dereference it without a null check, so a subclass must assign it
     * first.
     */
    protected HasMulticheckAndListensToDownloadedTracks hasMulticheck__AndListenDownloads;

    /**
     * Never assigned in this class, so it stays 0 unless a subclass sets it.
     */
    protected int activityId;

    protected LinearLayout playerHolder;
    protected SearchView.OnQueryTextListener queryTextListener;
    protected SearchView searchView;

    protected RelativeLayout multiselectActionBar;
    protected View selectAll;
    /**
     * Created on the first addition to an empty selection and set to null when the selection
     * empties; the button click listeners are wired again each time a new one is created.
     */
    protected MulticheckGroupOperationsListener multicheckedGroupOperationsListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The parent's onCreate may have flagged termination, in which case no layout or views are
        // set up.
        if (terminateActivity)
            return;

        // If inflating the full layout throws OutOfMemoryError, a collection is requested and the
        // lighter layout is tried once. With contentViewLight at 0, no layout is set at all.
        try {
            setContentView(contentView);
        } catch (OutOfMemoryError e) {
            System.gc();
            if (contentViewLight != 0)
                setContentView(contentViewLight);
        }

        playerHolder = (LinearLayout) findViewById(R.id.player_holder);

        // The shared player view is attached if the application already has one; otherwise any
        // views the layout placed in the holder are cleared.
        PlayerControllerView playerControllerView = appInstance.getPlayerControllerView();
        if (playerControllerView != null) {
            playerHolder.addView(playerControllerView);
            playerControllerView.setHasPlayerViewActivity(this, 1);
        } else
            playerHolder.removeAllViews();

        // Built here so that queryTextListener is ready when onCreateOptionsMenu later attaches it
        // to the search view.
        initOnQueryTextListener();

        multiselectActionBar = (RelativeLayout) findViewById(R.id.floating_multiselect_control_view);
        // The action bar is tinted with the color scheme's primary light color at creation; its
        // select-all view is looked up once and reused by the multiselect callbacks.
        multiselectActionBar.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryLightColor());
        selectAll = multiselectActionBar.findViewById(R.id.select_all);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // There are three cases. With no player view but a song known to the music service, one is
        // created and loaded with that song. With no view and no song, the holder is emptied. With
        // an existing view, it is relinked to this activity and, if the holder is empty, moved
        // into it.
        PlayerControllerView pc = appInstance.getPlayerControllerView();
        if (pc == null) {
            if (appInstance.getMusicServiceHelper() != null && appInstance.getMusicServiceHelper().getSong() != null) {
                initPlayerView();
                appInstance.getPlayerControllerView().initPlayerView(appInstance.getMusicServiceHelper().getSong());
            } else {
                if (playerHolder != null)
                    playerHolder.removeAllViews();
            }
        } else {
            pc.setHasPlayerViewActivity(this, 2);

            if (playerHolder != null && playerHolder.getChildCount() == 0) {
                // A view can have only one parent, and addView throws if the player view still
                // sits in another screen's holder, so that old parent is emptied first.
                if (appInstance.getPlayerControllerView().getParent() != null) {
                    ((ViewGroup) appInstance.getPlayerControllerView().getParent()).removeAllViews();
                }
                playerHolder.addView(appInstance.getPlayerControllerView());
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unlinking and removing the player view here lets the next screen's onResume adopt it;
        // the custom toast view, if present, is hidden as well.
        PlayerControllerView pc = appInstance.getPlayerControllerView();
        if (pc != null)
            pc.clearHasPlayerViewActivity(this);

        if (playerHolder != null)
            playerHolder.removeAllViews();

        View view = findViewById(R.id.custom_toast);
        if (view != null)
            view.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // The same release as onPause, done before super.onDestroy so the player view is no longer
        // attached to this activity's views when it is torn down.
        PlayerControllerView pc = appInstance.getPlayerControllerView();
        if (pc != null)
            pc.clearHasPlayerViewActivity(this);

        if (playerHolder != null)
            playerHolder.removeAllViews();

        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Any failure while inflating or styling the menu is caught; a toast recommends a restart,
        // and returning false keeps the menu from being shown.
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.main, menu);

            searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            if (queryTextListener != null)
                searchView.setOnQueryTextListener(queryTextListener);


            menu.findItem(R.id.action_search).getIcon().setColorFilter(appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.MULTIPLY);
            menu.findItem(R.id.action_search).setTitle(getCustomString(R.string.ilrhece_stta));
            menu.findItem(R.id.action_servmenu).getIcon().setColorFilter(appInstance.getColorScheme().getAppBarTextColor(), PorterDuff.Mode.SRC_IN);
            menu.findItem(R.id.action_servmenu).setTitle(getCustomString(R.string.oicersosleet_e_thvr));

            // search_src_text is the SearchView's inner text field; it is null-checked before its
            // text and hint colors are set to the app-bar text color.
            EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
            if (editText != null) {
                editText.setTextColor(appInstance.getColorScheme().getAppBarTextColor());
                editText.setHintTextColor(appInstance.getColorScheme().getAppBarTextColor());
            }
            return true;
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
            CustomToast.makeText(this, "FAILED TO CREATE CONTEXT MENU. It is recommended to restart application", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        // a shown custom dialog is dismissed first
        if (dismissCustomDialog())
            return;
        // Runs only when no custom dialog was dismissed, and before the default handling closes
        // the screen.
        _customBackPressedCode();
        super.onBackPressed();
    }

    @Override
    public void renameEntityCallback(Entity[] entities) {
        // Only the first entity is examined. The player view is reloaded when that entity has KIND
        // 3 and the id of the playing track, or KIND 2 and that track's artistID. For example, an
        // entity with KIND 2 and id 42, arriving while a track with artistID 42 plays,
        // re-initialises the player view with that same track.
        Entity newEntity = entities[0];
        if (newEntity != null) {
            Track currentTrack = appInstance.getMusicServiceHelper() != null ? appInstance.getMusicServiceHelper().getSong() : null;
            boolean updatePlayer = false;
            if (currentTrack != null) {
                if ((newEntity.KIND == 3 && newEntity.getLongId() == currentTrack.getLongId())
                    || (newEntity.KIND == 2 && newEntity.getLongId() == currentTrack.artistID))
                    updatePlayer = true;
            }
            if (updatePlayer) {
                PlayerControllerView pc = appInstance.getPlayerControllerView();
                if (pc != null) {
                    // reload the player view for the renamed track or artist
                    pc.initPlayerView(currentTrack);
                }
            }
        }
    }

    /**
     * Only the player view is told about the deleted entities here; removeFromAdapter is not used
     * by this implementation.
     */
    public void removeEntityCallback(ListHolder<Entity> removeFromAdapter, ListHolder<Entity> removedEntities) {
        PlayerControllerView pc = appInstance.getPlayerControllerView();
        if (pc != null) {
            pc.onEntityDeletedCallback(removedEntities);
        }
    }

    @Override
    protected void onTagEditorResult(Intent data) {
        // The whole adapter is refreshed with no specific track; onTrackConvertResult below does
        // the same with a different tag string.
        hasMulticheck__AndListenDownloads.refreshAdapter(null, -1, "0.4442");
    }

    @Override
    protected void onTrackEditorResult(Intent data) {
        if (data != null) {
            // The edited track returns as the serializable extra RET and is cast to LocalTrack. It
            // goes through addTrackToRelevantPosition and addFolderIfNeeded on the data loader
            // before the adapter is refreshed with that track. A missing extra or null data skips
            // the refresh entirely.
            Track track = (LocalTrack) data.getSerializableExtra("RET");
            if (track != null) {
                DataLoader dataLoader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
                dataLoader.addTrackToRelevantPosition((LocalTrack) track);
                dataLoader.addFolderIfNeeded(track);

                hasMulticheck__AndListenDownloads.refreshAdapter(track, -3, "0.3333");
            }
        }
    }

    @Override
    protected void onTrackConvertResult(Intent data) {
        hasMulticheck__AndListenDownloads.refreshAdapter(null, -1, "0.3322");
    }


    /**
     * Callers may be on any thread, so the notice is posted to the UI thread before it reaches the
     * adapter owner.
     */
    public void notifyTrackWasDownloaded(final int interestedAdapter, final int mode, final Entity e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hasMulticheck__AndListenDownloads.notifyTrackWasDownloaded(interestedAdapter, mode, e);
            }
        });
    }


    /**
     * The entity travels through the application object instead of the Intent, so it has to be
     * stored before the activity starts; request code 2 marks the result that comes back.
     */
    public void loadContent(Entity entity) {
        try {
            Intent intent = new Intent(this, ContentListActivity.class);
            appInstance.setEntityForContentListActivity(entity);
                startActivityForResult(intent, 2);

        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    public int getActivityId() {
        return activityId;
    }

    /**
     * Asks the application to create or fetch the player view and links it to this screen. It
     * returns early when there is no holder or the view is already the holder's first child.
     * Otherwise the holder is emptied and the view added; if addView throws, for example because
     * the view still has another parent, that parent is emptied and the add is retried in finally.
     */
    public void initPlayerView() {
        // get playerControllerView from the application
        appInstance.initPlayerControllerView(this);
        PlayerControllerView playerControllerView = appInstance.getPlayerControllerView();
        if (playerControllerView != null)
            playerControllerView.setHasPlayerViewActivity(this, 4);

        if ((playerHolder == null) || ((playerHolder.getChildCount() > 0) && (playerHolder.getChildAt(0) == playerControllerView))) {
            return;
        }

        playerHolder.removeAllViews();
        try {
            playerHolder.addView(playerControllerView);
        } catch(Exception e) {
            ViewParent parent = playerControllerView.getParent();
            try {
                ((ViewGroup) parent).removeAllViews();
            } catch (Exception e2) {
                e2.printStackTrace();
            } finally {
                playerHolder.addView(playerControllerView);
            }
        }
    }

    /**
     * Removes only the player view when one exists, otherwise clears the whole holder. It then
     * unlinks any activity from the view and finally asks the application to clear its player
     * view.
     */
    public void clearPlayerView() {
        if (playerHolder != null) {
            if (appInstance.getPlayerControllerView() != null)
                playerHolder.removeView(appInstance.getPlayerControllerView());
            else
                playerHolder.removeAllViews();
        }

        if (appInstance.getPlayerControllerView() != null)
            appInstance.getPlayerControllerView().setHasPlayerViewActivity(null, 5);

        appInstance.clearPlayerControllerView();
    }


    /* Multicheck support */

    public void hideMultiselectActionBar() {
        multiselectActionBar.setVisibility(View.GONE);
    }

    public HasMulticheckAndListensToDownloadedTracks getMulticheckAndDownloadListener() {
        return hasMulticheck__AndListenDownloads;
    }

    ////////// MulticheckAndDownload support ///
    public void onEntityRemovedFromMultiselectList(Entity entity, ListHolder<Entity> list, boolean hidePlaylist) {
        // An empty list hides the bar, makes it unclickable, and discards the listener, so the
        // next addition builds a fresh one. Otherwise the listener receives the shrunk list and
        // select-all is shown again. Unless hidePlaylist is set, the add-to-playlist button is
        // visible only for an entity of KIND 3; with hidePlaylist set, its visibility is left
        // unchanged.
        if (list.size() < 1) {
            multiselectActionBar.setVisibility(View.GONE);
            multiselectActionBar.setClickable(false);
            multicheckedGroupOperationsListener = null;
            System.gc();
        } else {
            selectAll.setVisibility(View.VISIBLE);
            multicheckedGroupOperationsListener.setNewEntityList(list);
        }

        if (!hidePlaylist) {
            View view = multiselectActionBar.findViewById(R.id.add_to_playlist_multichecked_group);
            view.setVisibility(entity.KIND == 3 ? View.VISIBLE : View.GONE);
        }
        initTextView(entity, list);
    }

    public void onEntityAddedToMultiselectList(Entity entity, ListHolder<Entity> list, boolean hidePlaylist) {
        // With a null entity, the first list element is used in its place and the select-all
        // button is hidden; with a non-null entity, select-all is shown.
        if (entity == null) {
            entity = list.get(0);
            selectAll.setVisibility(View.GONE);
        } else
            selectAll.setVisibility(View.VISIBLE);

        if (list.size() > 0) {
            multiselectActionBar.setVisibility(View.VISIBLE);
            multiselectActionBar.setClickable(true);
        }

        // The delete, close, convert and select-all listeners are attached only when a new
        // listener is created; later calls just hand the existing listener the current list.
        if (multicheckedGroupOperationsListener == null) {
            multicheckedGroupOperationsListener = new MulticheckGroupOperationsListener(list, this);
            View view = multiselectActionBar.findViewById(R.id.delete_multichecked_group);
            view.setOnClickListener(multicheckedGroupOperationsListener);
            view = multiselectActionBar.findViewById(R.id.close_multiselect);
            view.setOnClickListener(multicheckedGroupOperationsListener);
            view = multiselectActionBar.findViewById(R.id.convert_multichecked_group);
            view.setOnClickListener(multicheckedGroupOperationsListener);
            view = selectAll;
            view.setOnClickListener(multicheckedGroupOperationsListener);
        }
        multicheckedGroupOperationsListener.setNewEntityList(list);
        initTextView(entity, list);
    }

    /**
     * The label is the localized prefix followed by the count in parentheses; for example, a list
     * of three entities shows the prefix and then " (3)".
     */
    protected TextView initTextView(Entity entity, ArrayList<Entity> list) {
        TextView itemsSelected = (TextView) multiselectActionBar.findViewById(R.id.multiselect_items_selected);
        itemsSelected.setText(getCustomString(R.string.bl_c_tstaietakrt) + " (" + list.size() + ")");
        return itemsSelected;
    }

    /* Multicheck support */

    abstract protected void initOnQueryTextListener();
    /**
     * Hook that runs just before the default back handling; it is empty unless a subclass
     * overrides it.
     */
    protected void _customBackPressedCode() {};
}
