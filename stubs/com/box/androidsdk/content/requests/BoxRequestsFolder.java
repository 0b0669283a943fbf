/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;

public class BoxRequestsFolder {

    public static class GetFolderWithAllItems extends BoxRequest<BoxFolder> {
        private final String folderId;

        public GetFolderWithAllItems(BoxSession session, String folderId) {
            super(session);
            this.folderId = folderId;
        }

        @Override
        public BoxFolder send() throws BoxException {
            if (!session.fileOf(folderId).isDirectory()) {
                throw notFound(folderId);
            }
            return (BoxFolder) BoxItem.of(session, folderId);
        }
    }

    public static class GetFolderItems extends BoxRequest<BoxFolder.BoxIteratorItems> {
        private final String folderId;

        public GetFolderItems(BoxSession session, String folderId) {
            super(session);
            this.folderId = folderId;
        }

        @Override
        public BoxFolder.BoxIteratorItems send() throws BoxException {
            return new GetFolderWithAllItems(session, folderId).send().getItemCollection();
        }
    }

    public static class CreateFolder extends BoxRequest<BoxFolder> {
        private final String parentId;
        private final String name;

        public CreateFolder(BoxSession session, String parentId, String name) {
            super(session);
            this.parentId = parentId;
            this.name = name;
        }

        @Override
        public BoxFolder send() throws BoxException {
            File folder = new File(session.fileOf(parentId), name);
            // A folder that already has this name is returned as it is, and a missing parent is
            // created. Box instead answers a name in use with 409 and a missing parent with 404.
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new BoxException("cannot create " + name, null);
            }
            return (BoxFolder) BoxItem.of(session, session.idOf(folder));
        }
    }
}
