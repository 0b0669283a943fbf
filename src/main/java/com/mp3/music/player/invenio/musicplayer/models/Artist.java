/*
 * Artist entity of kind 2 whose string id is the class name plus the id, so id 7 gives "Artist7".
 */
package com.mp3.music.player.invenio.musicplayer.models;

public class Artist extends Entity {

	public static String TAG = "artist";
	public static final int ID= 2;

	public Artist(long id, String name) {
		super(id,name,null);
		this.KIND = ID;
	}

	@Override
	public void setId(long id, String stringId) {
		super.setId(id, stringId);
		this.stringId = getClass().getSimpleName() + this.stringId;
	}

	@Override
	public boolean sameAs(Entity entity) {
		// Compares names only, so an entity of another kind with the same name also matches.
		return this.name.equals(entity.name);
	}

	@Override
	public Artist clone() {
		Artist cloneObject =  (Artist) new Artist(this.getLongId(),this.name);
		this.cloneIntoObject(cloneObject);
		return cloneObject;
	}
}
