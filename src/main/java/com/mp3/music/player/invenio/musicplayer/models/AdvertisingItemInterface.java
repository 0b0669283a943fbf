/*
 * Contract for list items that supply a View showing an advertisement.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.view.View;

public interface AdvertisingItemInterface {

     View getAdvertisingView();
	
}
