/*
 * Extends the player-view activity base with multi-select handling for lists of entities. When the
 * list layer reports a selection, onEntityAddedToMultiselectList shows the multiselect action bar,
 * picks which playlist button to show, and wires one MulticheckGroupOperationsListener to every
 * bar button; later calls only hand that listener the new selection. The back key, playlist
 * additions and entity removal each end the multi-check mode through
 * hasMulticheck__AndListenDownloads before going on. The two playlist button fields are looked up
 * in onCreate, so they can only be used after onCreate has run past its early return.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.interfaces.MulticheckGroupOperationsListener;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Playlist;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.CustomToast;

import java.util.ArrayList;

public abstract class HasPlayerViewActivity extends AbstractHasPlayerViewActivity{
    private View addGroupToPlaylist;
    private View removeGroupFromPlaylist;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class has set terminateActivity, the lookups below are skipped and both
        // playlist button fields stay null, so nothing that touches them may run afterwards.
        if (terminateActivity) {
            return;
        }
        addGroupToPlaylist = multiselectActionBar.findViewById(R.id.add_to_playlist_multichecked_group);
        removeGroupFromPlaylist = multiselectActionBar.findViewById(R.id.remove_from_playlist_multichecked_group);
    }

    public void onBackPressed() {
        // Back is handled in priority order: an open custom dialog is closed first, then an active
        // multi-check mode is cancelled, and only if neither applies does the activity handle back
        // normally.
        if( dismissCustomDialog()){
            return;
        }else if(hasMulticheck__AndListenDownloads != null && hasMulticheck__AndListenDownloads.inMulticheckedMode()){
            hasMulticheck__AndListenDownloads.cancelMultycheck();
        }else{
            super.onBackPressed();
        }
    }

    protected void removeMulticheckedGroup() {
        // Deleting the selection reuses the click path of the bar's delete button by passing that
        // view to the shared listener; the listener exists only after
        // onEntityAddedToMultiselectList has run at least once.
        multicheckedGroupOperationsListener.onClick(multiselectActionBar.findViewById(R.id.delete_multichecked_group));
    }

    protected void addTracksToPlaylist(ArrayList<? extends Entity> entities, ArrayList <Playlist>existingPlaylists,
                                    ArrayList<String> v, int playlistIndex, boolean isExistingPlaylist){
        // For an existing playlist, every entity is cast to Track and offered to the chosen
        // playlist; addToPlaylist reports whether each one went in, so tracks that were refused
        // are simply not counted.
        if(isExistingPlaylist){
            int countAddedToplaylist = 0;
            for (Entity entity : entities) {
                 if (addToPlaylist((Track)entity, existingPlaylists.get(playlistIndex))) {
                    countAddedToplaylist++;
                }
            }
            // If at least one track went in, multi-check ends, the adapter is refreshed for that
            // playlist and its content is reloaded; if none did, for example when all three
            // selected tracks were refused, only a short toast is shown.
            if (countAddedToplaylist > 0) {
                Playlist tempPlaylist = existingPlaylists.get(playlistIndex);
                hasMulticheck__AndListenDownloads.cancelMultycheck();
                hasMulticheck__AndListenDownloads.refreshAdapter(existingPlaylists.get(playlistIndex), -4,
                        "0.4441");
                loadContent(tempPlaylist);
            } else {
                CustomToast.makeText(this, getCustomString(R.string.rrero), Toast.LENGTH_SHORT).show();
            }
        }else{
            // New playlists are handled entirely by the base class.
            super.addTracksToPlaylist(entities, existingPlaylists, v, playlistIndex, isExistingPlaylist);
        }
    }

    public void removeEntityCallback(ListHolder<Entity> entityNullList, ListHolder<Entity> entityList) {
        // Multi-check mode is left before the base class processes the removal.
        hasMulticheck__AndListenDownloads.cancelMultycheck();
        super.removeEntityCallback(entityNullList, entityList);
    }

    public void onEntityAddedToMultiselectList(Entity multicheckedGroupKind, ListHolder<Entity> entityList, boolean inPlaylist) {

        // With no group kind given, the first selected entity stands in for it, so entityList must
        // then be non-empty, and the select-all control is hidden.
        if (multicheckedGroupKind == null) {
            multicheckedGroupKind = entityList.get(0);
            selectAll.setVisibility(View.GONE);
        } else {
            selectAll.setVisibility(View.VISIBLE);
        }
        // The bar is only shown for a non-empty selection; an empty one leaves its visibility as
        // it was.
        if (entityList.size() > 0) {
            multiselectActionBar.setVisibility(View.VISIBLE);
            multiselectActionBar.setClickable(true);
        }

        // Inside a playlist the bar offers removal from it instead of adding.
        if(inPlaylist){
            removeGroupFromPlaylist.setVisibility(View.VISIBLE);
            addGroupToPlaylist.setVisibility(View.GONE);
        }else{
            // only tracks can be added to a playlist
            addGroupToPlaylist.setVisibility(multicheckedGroupKind.KIND == 3 ?
                    View.VISIBLE : View.GONE);
            removeGroupFromPlaylist.setVisibility(View.GONE);
        }
        // The listener is created and attached to the bar's buttons only once; later calls reuse
        // it and just swap in the current selection below.
        if (multicheckedGroupOperationsListener == null) {
            multicheckedGroupOperationsListener = new MulticheckGroupOperationsListener(entityList, this);
            addGroupToPlaylist.setOnClickListener(multicheckedGroupOperationsListener);
            removeGroupFromPlaylist.setOnClickListener(multicheckedGroupOperationsListener);
            multiselectActionBar.findViewById(R.id.delete_multichecked_group).setOnClickListener(multicheckedGroupOperationsListener);
            multiselectActionBar.findViewById(R.id.close_multiselect).setOnClickListener(multicheckedGroupOperationsListener);
            multiselectActionBar.findViewById(R.id.convert_multichecked_group).setOnClickListener(multicheckedGroupOperationsListener);
            selectAll.setOnClickListener(multicheckedGroupOperationsListener);
        }
        multicheckedGroupOperationsListener.setNewEntityList(entityList);
        initTextView(multicheckedGroupKind, entityList);
    }

    protected TextView initTextView(Entity multicheckedGroupKind, ArrayList<Entity> entityList) {
        // The header shows the label for the group kind followed by the count, e.g. kind 3 with
        // five selected entities gives that kind's label plus " (5)".
        TextView multilectHeaderTextView = multiselectActionBar.findViewById(R.id.multiselect_items_selected);
        String selectedGroup = "";
        switch (multicheckedGroupKind.KIND) {
            case 0:
                selectedGroup = getCustomString(R.string.bl_u_tsabietamlt);
                break;
            case 1:
                selectedGroup = getCustomString(R.string.litdes_rfbt_leoat);
                break;
            case 2:
                selectedGroup = getCustomString(R.string.litiss_tabt_terat);
                break;
            case 3:
                selectedGroup = getCustomString(R.string.bl_c_tstaietakrt);
                break;
            case 4:
                selectedGroup = getCustomString(R.string.eattip_y_ltbalitlss);
                break;
            default:
                // Unknown kinds fall back to the same label as kind 3.
                selectedGroup = getCustomString(R.string.bl_c_tstaietakrt);
                break;
        }
        multilectHeaderTextView.setText(selectedGroup + " (" + entityList.size() + ")");
        return multilectHeaderTextView;
    }
}
