/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFolder;

public class BoxApiFolder {
    private final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    public BoxRequestsFolder.GetFolderItems getItemsRequest(String folderId) {
        return new BoxRequestsFolder.GetFolderItems(session, folderId);
    }

    public BoxRequestsFolder.CreateFolder getCreateRequest(String parentId, String name) {
        return new BoxRequestsFolder.CreateFolder(session, parentId, name);
    }

    public BoxRequestsFolder.GetFolderWithAllItems getFolderWithAllItems(String folderId) {
        return new BoxRequestsFolder.GetFolderWithAllItems(session, folderId);
    }
}
