/*
 * Represents a music folder identified by its path: the id comes from the path hash and the name
 * from its last segment. It supplies a Base64 image name relative to internal or SD storage, and
 * treats folders with equal paths as the same.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import android.util.Base64;

import com.mp3.music.player.invenio.utils.StorageHelper;

/**
 * A class which holds details of a folder with music files.
 */
public class Folder extends Entity {

    public static String TAG = "folder";
    /**
     * Used both as every folder's KIND and as the folder case in EntityUtils switches.
     */
    public static final int ID = 1;
    private static final String ROOT="root";

    /**
     * Constructor receives the path of the folder.
     * Retrieves the id using the path's hashcode.
     * And also retrieves the folder name.
     */
    public Folder(String path) {
        super(path.hashCode(), path, path);
        String[] splitedName = path.split("/");
        // For "/storage/music/rock" the name is "rock"; a path such as "/" splits to an empty
        // array and is named "root".
        this.name =  splitedName.length > 0 ? splitedName[splitedName.length-1] : ROOT;
        this.KIND = Folder.ID;
    }

    @Override
    public void setId(long id, String abstractBaseId){
        super.setId(id, abstractBaseId);
        // Prefixes the string id with "Folder" so folder ids stay apart from ids of other entity
        // types.
        this.stringId = this.getClass().getSimpleName() + this.stringId;
    }

    @Override
    public String getImageName() {
        String pathOfFolder= "";
        // Strips the storage root from the path; a path under neither root leaves pathOfFolder
        // empty.
        if (path.startsWith(StorageHelper.getInstance().getInternalStorageDirectory())) pathOfFolder = path.replace(StorageHelper.getInstance().getInternalStorageDirectory(), "");
        else if (StorageHelper.getInstance().isSDCardPresent() &&
                path.startsWith(StorageHelper.getInstance().getExternalStorageDirectory())) pathOfFolder = path.replace(StorageHelper.getInstance().getExternalStorageDirectory(), "");
        return Base64.encodeToString(pathOfFolder.getBytes(), Base64.NO_PADDING);
    }

    @Override
    public boolean sameAs(Entity entity) {
        // Compares only paths, ignoring ids and names.
        return  this.path.equals(entity.path);
    }

    @Override
    public Folder clone() {
        // The copy is constructed from this folder's name, and the item count is then carried
        // over.
        Folder folder = new Folder(this.name);
        folder.itemCount = this.itemCount;
        cloneIntoObject(folder);
        return folder;
    }
}
