/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.models;

import java.io.File;

public class BoxItem extends BoxEntity {
    private final File file;

    BoxItem(String id, File file) {
        super(id);
        this.file = file;
    }

    /** The file or folder that stands for the item with this id. */
    public static BoxItem of(BoxSession session, String id) {
        File file = session.fileOf(id);
        return file.isDirectory() ? new BoxFolder(session, id, file) : new BoxFile(id, file);
    }

    public String getName() {
        return file.getName();
    }

    public Long getSize() {
        return file.length();
    }

    /**
     * Always null here; the SDK returns the item's fetched description.
     */
    public String getDescription() {
        return null;
    }
}
