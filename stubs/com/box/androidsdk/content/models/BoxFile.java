/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.models;

import java.io.File;

public class BoxFile extends BoxItem {
    BoxFile(String id, File file) {
        super(id, file);
    }
}
