/*
 * Click listener for the multi-select toolbar buttons, applying each button's action to the
 * currently held list of entities. The hosting activity performs the work, and its multicheck
 * listener handles leaving multi-select mode and selecting all. Convert and close end multi-select
 * mode. The add, remove and delete buttons leave the mode unchanged here.
 */
package com.mp3.music.player.invenio.musicplayer.interfaces;

import android.view.View;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractHasPlayerViewActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

public final class MulticheckGroupOperationsListener implements View.OnClickListener {

	private final String LOG_TAG = getClass().getSimpleName();
	
	private ListHolder<Entity> entities;

	private AbstractHasPlayerViewActivity context;

	public MulticheckGroupOperationsListener(ListHolder<Entity> entities, AbstractHasPlayerViewActivity context) {
		this.entities = entities;
		this.context = context;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		switch (id) {
			case R.id.add_to_playlist_multichecked_group: {
				context.showAddSongToPlaylistDialog(entities);
				break;
			}
			case R.id.remove_from_playlist_multichecked_group: {
				deleteGroupFromPlayist();
				break;
			}
			case R.id.convert_multichecked_group: {
				context.callAudioConverterActivity(entities);
				// Multi-select mode is cancelled only after the converter has been handed the
				// list.
				context.getMulticheckAndDownloadListener().cancelMultycheck();
				break;
			}
			case R.id.delete_multichecked_group: {
				context.deleteEntities(entities);
				break;
			}
			case R.id.close_multiselect: {
				context.getMulticheckAndDownloadListener().cancelMultycheck();
				break;
			}
			case R.id.select_all: {
				context.getMulticheckAndDownloadListener().selectAll();
				break;
			}
		}
	}

	/**
	 * Stores the given list reference, so later clicks act on the new selection without a new
	 * listener.
	 */
	public void setNewEntityList(ListHolder<Entity> entities) {
		this.entities = entities;
	}
	
	/**
	 * Each entity is cast to Track and removed one at a time, and the target playlist is looked up
	 * again on every iteration.
	 */
	private void deleteGroupFromPlayist() {
		for (Entity e : entities) {
			Track t = (Track) e;
			context.removeFromPlaylist(t, RingtoneApplication.getApplicationInstance().getEntityForContentListActivity(context));
		}
	}
	
}
