package com.mp3.music.player.invenio.musicplayer.models;

/**
 * Holds a contact's id and name as given, with no checks.
 */
public class Contact {

	
	/** name of this contact */
	public String name;
	/** id of this contact */
	public String id;
	
	
	public Contact(String id, String name){
		this.name = name;
		this.id = id;
	}
}
