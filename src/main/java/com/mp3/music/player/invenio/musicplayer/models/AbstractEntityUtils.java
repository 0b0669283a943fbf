/*
 * Holds entity-type checks that all answer false, so a subclass can override only the ones it
 * recognises. It also builds a unique id for a local track, checks whether an entity's path is
 * writable, and returns one fixed readable class name from the activity's string resources.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.utils.Utils;

public abstract class AbstractEntityUtils {


    public boolean isFolder(com.mp3.music.player.invenio.musicplayer.models.Entity entity) {
        return false;
    }

    public boolean isPlaylist(com.mp3.music.player.invenio.musicplayer.models.Entity entity){
        return false;
    }

    public boolean isAdvertisingItem(com.mp3.music.player.invenio.musicplayer.models.Entity entity){
        return false;
    }

    public boolean isRemoteTrack(int kind){
        return false;
    }

    public boolean isRemoteTrack(Track track){
        return false;
    }

    public boolean isUriTrack(com.mp3.music.player.invenio.musicplayer.models.Entity entity){return false;}

    /**
     * Joins the decimal digits of the absolute path hash with the id modulo 100000000, then parses
     * the text back to a long; for example, hash 12345 and id 7 give "123457", which parses to
     * 123457.
     */
    public long getLocalTrackUniqueId(long id, String path){
        return Long.parseLong(""+Math.abs(path.hashCode())+(id % 100000000));
    }

    public boolean hasWritablePath(Entity entity) {
        return Utils.pathIsWritable(entity.path);
    }

    public String getReadableClassName(NeedPermissionActivity needPermissionActivity, Entity entity) {
        return needPermissionActivity.getCustomString(R.string.lherakccrapetd_lo);
    }
}
