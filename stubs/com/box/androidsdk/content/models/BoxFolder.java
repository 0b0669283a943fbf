/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.models;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BoxFolder extends BoxItem {
    private final BoxSession session;
    private final File dir;

    BoxFolder(BoxSession session, String id, File dir) {
        super(id, dir);
        this.session = session;
        this.dir = dir;
    }

    public BoxIteratorItems getItemCollection() {
        BoxIteratorItems items = new BoxIteratorItems();
        File[] children = dir.listFiles();
        if (children != null) {
            Arrays.sort(children);
            for (File child : children) {
                items.add(BoxItem.of(session, session.idOf(child)));
            }
        }
        return items;
    }

    /** The folder's items, iterable and counted. */
    public static class BoxIteratorItems extends ArrayList<BoxItem> {
    }
}
