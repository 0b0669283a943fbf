/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

import java.io.File;

public class Item {
    public String id;
    public String name;
    public Long size;
    /** Set for a file, null for a folder. */
    public FileFacet file;

    public static Item of(File root, File file) {
        Item item = new Item();
        item.id = file.getPath().substring(root.getPath().length()).replaceFirst("^/", "");
        item.name = file.getName();
        item.size = file.length();
        item.file = file.isFile() ? new FileFacet() : null;
        return item;
    }

    public static class FileFacet {
    }
}
