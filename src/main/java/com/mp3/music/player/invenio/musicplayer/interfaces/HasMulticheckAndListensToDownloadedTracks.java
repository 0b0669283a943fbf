/*
 * Callbacks a list screen exposes for controlling multi-select mode, for being told a track was
 * downloaded and for refreshing a row.
 */
package com.mp3.music.player.invenio.musicplayer.interfaces;

import com.mp3.music.player.invenio.musicplayer.models.Entity;

public interface HasMulticheckAndListensToDownloadedTracks {

	public void cancelMultycheck();
	
	public void notifyTrackWasDownloaded(int position, int size, Entity entity);
	
	public void selectAll();
	
	public boolean inMulticheckedMode();
	
	public void refreshAdapter(Entity entity, int position, String playlistIds);
	
}
