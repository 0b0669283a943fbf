/*
 * Album entity of kind 0 that carries an artist name and starts with an item count of 1. Its
 * string id is prefixed with the class name, it matches other entities by name, and a clone copies
 * every base field.
 */
package com.mp3.music.player.invenio.musicplayer.models;

public class Album extends Entity implements Comparable<Album> {
	public static String TAG = "album";
	public static final int ID= 0;

	public String artist;
	


	public Album(long id, String name, String artist) {
		super(id, name, null);
		this.artist = artist;
		this.itemCount = 1;
		this.KIND = ID;
	}
	
	@Override
	public int compareTo(Album album) {
		return (int) (this.getLongId() - ((Album) album).getLongId());
	}

	@Override
	public void setId(long id, String stringId) {
		super.setId(id, stringId);
		// The Entity constructor also calls this override, so a new Album with id 5 gets string id
		// "Album5".
		this.stringId = getClass().getSimpleName() + this.stringId;
	}
	
	@Override
	public boolean sameAs(Entity entity) {
		return this.name.equals(entity.name);
	}

	@Override
	public Album clone() {
		Album cloneObject =  (Album) new Album(this.getLongId(),this.name,this.artist);
		// Copies the base fields onto the fresh album, including this album's string id and item
		// count, which replace the ones the constructor set.
		this.cloneIntoObject(cloneObject);
		return cloneObject;
	}
	
	
}
