/*
 * Lists folders from the application's data loader in a recycler view, one row per folder with its
 * name, item count and image. The constructor hands MyAdapter both row layouts, the loader's
 * folder list and kind 1, and getRefreshedList and deleteFromMainListHolder both go back to that
 * same loader list, so refreshes and deletions work on the loader's folder list. The nested view
 * holder fills each row and hides the rename entry of the inherited popup menu.
 */
package com.mp3.music.player.invenio.musicplayer.adapters;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractAudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Folder;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.musicplayer.view.CustomPopupMenu;

public class FolderViewAdapter extends MyAdapter<ListHolder<Folder>> {

    public FolderViewAdapter(AbstractAudioListActivity context, SparseIntArray lastPositionsMap){
        super(R.layout.container_list_item, R.layout.container_list_item_light,
                context, RingtoneApplication.getApplicationInstance().getDataLoaderInstance().getFolderList(), 1, lastPositionsMap);
        LOG_TAG = getClass().getSimpleName();
        // Kept equal to the kind 1 passed to the super constructor and to the fragment id 1 that
        // FoldersListFragment uses for this tab.
        KIND = 1;
    }

    @Override
    protected void initImageLoader() {
        // Sets the two fields that MyAdapter's image loading reads for folder rows: a load type
        // and a default drawable.
        imageLoaderLoadType = 14;
        defaultRecourceId = R.drawable.wep_rveflioedr;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FolderViewHolder(initHolder(parent));
    }

    @Override
    protected ListHolder<? extends Entity> getRefreshedList() {
        return inst.getDataLoaderInstance().getFolderList();
    }

    @Override
    protected void deleteFromMainListHolder(Entity file){
        inst.getDataLoaderInstance().getFolderList().remove(file);
    }


    private class FolderViewHolder extends MyViewHolder<Folder> {

        FolderViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected CustomPopupMenu initPopupMenu(View view) {
            CustomPopupMenu popupMenu = super.initPopupMenu(view);
            // Only the rename entry is hidden; every other entry stays as MyViewHolder built it.
            popupMenu.getMenu().findItem(R.id.menu_rename).setVisible(false);
            return popupMenu;
        }

        @Override
        public void bind(Folder folder) {
            upperText_name.setText(folder.getName());
            // Example: a folder with itemCount 12 shows "12 " followed by the lowercased localized
            // string from the activity.
            lowerText.setText(folder.itemCount + " "
                    + FolderViewAdapter.this.context.getCustomString(R.string.bl_c_tstaietakrt).toLowerCase());
            initTitleImage(folder);
        }


        /**
         * Always false, so folder rows take no payload-based partial update here.
         */
        @Override
        protected boolean bindPayloads(Object data, Folder folder) {
            return false;
        }
    }
}
