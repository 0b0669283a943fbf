/*
 * Declares an empty class with no fields or methods.
 */
package com.mp3.music.player.invenio.musicplayer.interfaces;

public class DownloadTrackListener  {
	
}
