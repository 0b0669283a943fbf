/*
 * A node of the selection tree: a track Item is a leaf, while an album, artist or folder Item
 * holds its tracks in entities, and checkedCount counts how many of them are checked.
 */
package com.mp3.music.player.invenio.backup.ui;

import com.mp3.music.player.invenio.musicplayer.models.Entity;

import java.util.ArrayList;

public class Item {
    public boolean isChecked = false;
    public int checkedCount;
    public Entity entity;
    public ArrayList<Item> entities;
    public boolean backedUp = false;
    public int ____position;

    Item(Entity ent, ArrayList<Item> ents){
        this(ent);
        this.entities = ents;

    }
    Item(Entity ent){
        this.entity = ent;
    }

    boolean isTrack(){
        return entity.KIND == 3;
    }
}
