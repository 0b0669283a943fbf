/*
 * Contract for a component that requests root access, exposing its activity and grant, decline and
 * completion callbacks.
 */
package com.mp3.music.player.invenio.musicplayer.interfaces;

import com.mp3.music.player.invenio.HasAdvertisingActivity;

public interface CanRequestRoot {

	public HasAdvertisingActivity getActivity();
	
	public void afterRootGrantOrFailed();
	
	public void tryToGrantRoot();
	
	public void declineRoot();
	
}
