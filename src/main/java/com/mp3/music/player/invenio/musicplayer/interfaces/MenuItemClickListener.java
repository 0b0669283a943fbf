/*
 * Adds delete, add to playlist, remove from playlist, file details and share to the base menu
 * listener, and sends every other id to the base class. It overrides dealWithEntity so that
 * entities with KIND 4 skip the writable-path and permission check. Share builds an ACTION_SEND
 * chooser that carries a single audio stream URI.
 */
package com.mp3.music.player.invenio.musicplayer.interfaces;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.Toast;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.fileexplorer.AbstractFileManager;
import com.mp3.music.player.invenio.fileexplorer.FileManagerFactory;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.FileDetailsDialog;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;

import java.util.ArrayList;

public final class MenuItemClickListener extends AbstractMenuItemClickListener {

	public MenuItemClickListener(HasMenuItemActivity context, Entity entity) {
		this(context, entity, true);
	}
	
	public MenuItemClickListener(HasMenuItemActivity context, Entity entity, boolean fullFunctionality) { 
		super(context, entity, fullFunctionality);
	}
	
	@Override
    public boolean onMenuItemClick(MenuItem item) {
			
		int id = item.getItemId();
		switch (id) {
			
			case R.id.menu_delete: {
				// Deletion passes through the same writable and permission gate as rename, then
				// hands the activity a one-element list.
				if (dealWithEntity(id)) {
					Entity entity = this.entity;
					ListHolder entities = new ListHolder(1);
					entities.add(entity);
					context.deleteEntities(entities);
				}
				return true;
			}
			case R.id.menu_add_to_playlist: {
				if (fullFunctionality) {
					ArrayList<Track> entities = new ArrayList<Track>(1);
					// Assumes the entity is a Track; any other kind throws ClassCastException
					// here.
					entities.add((Track) entity);
					context.showAddSongToPlaylistDialog(entities);
				} else {
					CustomToast.makeText(context, context.getCustomString(R.string.fs_lm_pcadtnoaeilnugpie_l), Toast.LENGTH_LONG).show();
				}
				return true;
			}
			case R.id.menu_remove_from_playlist: {
				// The playlist to remove from is looked up on the application for this activity.
				context.removeFromPlaylist((Track) entity, appInstance.getEntityForContentListActivity(context));
				return true;
			}
			case R.id.file_details: {
				context.showCustomDialog(new FileDetailsDialog(context, entity));
				return true;
			}
			case R.id.menu_share: {
				shareSong();
				return true;
			} 
			default: {
				// The base class handles assign, image, edit, conversion, lyrics, rename and tag
				// edit, and returns false for anything else.
				return super.onMenuItemClick(item);
			}
		}
	}
	
	@Override
	protected boolean dealWithEntity(int viewId) {
		// KIND 4 entities always pass the gate; all others go through the base writable-path
		// check.
		return (entity.KIND == 4) ? true : super.dealWithEntity(viewId);
	}

	private void shareSong() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        share.setType("audio/*");

        ArrayList<String> arrayList = null;
        AbstractFileManager fileManager = FileManagerFactory.initializeFileManager();
        // On newer API levels the share URI is built from the media id; otherwise the file path is
        // converted through the file manager.
        if (Utils.isHigherThenQApi()) {
			arrayList = new ArrayList<>();
			arrayList.add(String.valueOf(Utils.getUri(entity.getLongId())));
		} else {
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(entity.getPath());
			arrayList = fileManager.getUrisForExternalUsage(paths);
		}

		// When no usable URI comes back, nothing is shared and no message is shown.
		if (arrayList.size() > 0 && arrayList.get(0) != null) {
			share.putExtra(Intent.EXTRA_STREAM, Uri.parse(arrayList.get(0)));
			Intent intent = Intent.createChooser(share, context.getCustomString(R.string.twasm_rudrhoinden_e_me));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
    }
	
}
