/*
 * An ArrayList limited to Entity subtypes, with constructors for empty, copied and pre-sized
 * lists, and a get that returns the element typed as T.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import com.mp3.music.player.invenio.musicplayer.models.Entity;

import java.util.ArrayList;

@SuppressWarnings("serial")
public class ListHolder <T extends Entity> extends ArrayList<T> {

	public ListHolder() { }
	public ListHolder(ListHolder list) { super(list); }
	public ListHolder(int initialCapacity) { super(initialCapacity); }
	
	@SuppressWarnings("unchecked")
	@Override
	public T get(int location) {
		return (T) super.get(location);
	}
}
