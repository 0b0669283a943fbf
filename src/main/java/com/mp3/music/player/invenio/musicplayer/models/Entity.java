/*
 * Serializable base for media items. Each one holds a kind code, a name, a path, an item count, a
 * lazily computed size and a long id paired with a string id, which setId keeps consistent. Both
 * constructors go through setId, which a subclass may override. Artwork folder and file names are
 * built from the class name, the name and the long id.
 */
package com.mp3.music.player.invenio.musicplayer.models;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;

import java.io.Serializable;

public abstract class Entity implements Serializable {

    /**
     * Stays -1 until a subclass assigns its own kind code; equals compares it along with the long
     * id.
     */
    public int KIND = -1;
    protected String name = NO_NAME;
    protected String delim = ":";
    public int ____position = -1;
    /**
     * Starts equal to UNKNOWN, so the first getSize call computes the total.
     */
    public long size = -3;

    protected  String stringId;

    /** The default name for any item when the name is unknown. */
    public static String NO_NAME = "<unknown>";

    /* unknown value for size and id */
    public static final int UNKNOWN = -3;

    public int itemCount = 0;
    private long id;

    protected String path;

    private static final String IMAGE_SUFF = "_img";

    public static final String IMAGE_FOLDER = "/images/";

    /**
     * Passes a null string id, so the string id becomes the decimal form of the long id. A null
     * name falls back to NO_NAME.
     */
    public Entity(long id, String name, String path) {
        this.setId(id, null);
        this.name = name == null ? NO_NAME : name;
        this.path = path;
        this.checkIsValidName();
    }

    /**
     * Derives the long id from the string id, and does not default a null name.
     */
    public Entity(String id, String name, String path) {
        this.setId(UNKNOWN, id);
        this.name = name;
        this.path = path;
    }

    public String getPath() {
        return this.path;
    }

    public void ___setPath(String path) {
        this.path = path;
    }

    public void setName(String name) {
        this.name = name;
        this.checkIsValidName();
    }

    public String getName() {
        return this.name;
    }

    /**
     * With a known long id, both ids come from it: 42 gives id 42 and string id "42". With
     * UNKNOWN, the string id is kept and its hash becomes the long id. If the string id is also
     * null, both ids fall back to -3.
     */
    public void setId(long longId, String stringId) {
        if (longId != UNKNOWN) {
            this.id = longId;
            this.stringId = String.valueOf(longId);
        }
        /* use stringId as a longId */
        else {
            if (stringId == null) {
                this.id = UNKNOWN;
                this.stringId = String.valueOf(UNKNOWN);
            }
            else {
                this.stringId = stringId;
                this.id = stringId.hashCode();
            }
        }
    }

    public String getStringId() {
        return this.stringId;
    }

    public long getLongId() {
        return this.id;
    }

    /**
     * Id used by the cache fetcher to get a picture.
     * if you use string Id, override this function
     */
    public long getIdToFetchAlbumArt() {
        return this.id;
    }

    /**
     * id that the cache uses to cache the image, can be called by cache code.
     * if you use string Id, override this function
     */
    public String getIdForCache() {
        return this.stringId;
    }

    public long getSize() {
        // Computes the size only while it is UNKNOWN. It sets the item count from the loader's
        // local track list and sums the sizes of kind 3 tracks; tracks of 100 and 250 cache 350.
        // Any other kind returns -1 without caching, and a missing loader leaves -3.
        if (size == UNKNOWN) {
            DataLoader dataLoaderInstance = RingtoneApplication
                    .getApplicationInstance().getDataLoaderInstance();
            if (dataLoaderInstance != null) {
                final ListHolder<Track> currentEntityList = dataLoaderInstance.getCurrentSongListLocal(this);
                this.itemCount = currentEntityList.size();
                long total = 0;
                for (Track file : currentEntityList) {
                    if (file.KIND == 3) {
                        total += file.getSize();
                    } else {
                        return -1;
                    }
                }
                size = total;
            }
        }
        return size;
    }


    /**
     * For an album this gives the app files folder followed by "/images/Album".
     */
    public String generateImagePathFolder() {
        return RingtoneApplication.getApplicationInstance().getFilesDir()
                + IMAGE_FOLDER + this.getClass().getSimpleName();
    }

    public String getImageName() {
        // Name "My Song" with id 12 gives "My_Song_12__img".
        return ((name + "_" + getLongId() + "_" + IMAGE_SUFF).replaceAll(" ", "_"));
    }

    @Override
    public String toString() {
        return "  >>" + this.getClass().getSimpleName() + ">>" + id + delim + name
                + delim + " items " + this.itemCount;
    }

    /**
     * Compares kinds and ids, as each kind numbers its entities on its own; hashCode is not
     * overridden to match.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Entity))
            return false;
        if (this.id != ((Entity) obj).id || this.KIND != ((Entity) obj).KIND)
            return false;
        return true;
    }

    public boolean sameAs(Entity entity) {
        if(entity == null) return false;
        // Checks the long id only, not the kind.
        return this.id == entity.id;
    }

    /**
     * Copies every instance field except delim.
     */
    public void cloneIntoObject(Entity cloneObject) {
        cloneObject.id = this.id;
        cloneObject.stringId = this.stringId;
        cloneObject.name = this.name;
        cloneObject.itemCount = this.itemCount;
        cloneObject.path = this.path;
        cloneObject.KIND = this.KIND;
        cloneObject.____position = this.____position;
        cloneObject.size = this.size;
    }

    /**
     * Checks if the entity has a valid name; every name is accepted here.
     */
    public boolean checkIsValidName() {
        boolean r = true;
        return r;
    }

    @Override
    public Entity clone(){
        // Returns this same object rather than a copy; Album and Artist override it to build new
        // objects.
        return this;
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
