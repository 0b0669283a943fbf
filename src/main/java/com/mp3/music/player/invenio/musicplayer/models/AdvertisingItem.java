/*
 * Wraps an advertisement View as a remote track of kind 100, so it can sit in track lists, with
 * ids taken from the view's hash code.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.view.View;

public class AdvertisingItem extends RemoteTrack implements AdvertisingItemInterface{

	public static final int ID = 100;
	private View advertisingView=null;
	
	public AdvertisingItem(View view){
		super(50);
		this.KIND = ID;
		this.advertisingView = view;
		this.setId(view.hashCode(),String.valueOf(advertisingView.hashCode()));
	}
	
	@Override
	public View getAdvertisingView() {
		return this.advertisingView;
	}

	
}
