/*
 * A named playlist entity with no path, tagged with kind 4, whose clone copies the shared entity
 * fields through cloneIntoObject.
 */
package com.mp3.music.player.invenio.musicplayer.models;

public class Playlist extends Entity {


    public static final int ID = 4;

    public Playlist(long id, String _name) {
        super(id, _name, null);
        KIND = ID;
    }

    @Override
    public Playlist clone() {
        Playlist res = new Playlist(getLongId(), name);
        cloneIntoObject(res);
        return res;
    }

}
