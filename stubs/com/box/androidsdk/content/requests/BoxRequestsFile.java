/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxEntity;
import com.box.androidsdk.content.models.BoxError;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Upload, new-version, download and delete requests act on local files that the session maps from
 * ids, not on the Box service over the network.
 */
public class BoxRequestsFile {

    public static class UploadFile extends BoxRequestUpload {
        private final String folderId;
        private String fileName;

        public UploadFile(BoxSession session, InputStream input, String fileName, String folderId) {
            super(session, input);
            this.fileName = fileName;
            this.folderId = folderId;
        }

        public UploadFile setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        /** A name already used in the folder is a conflict (409) that names the existing file. */
        @Override
        File target() throws BoxException {
            File folder = session.fileOf(folderId);
            if (!folder.isDirectory()) {
                throw notFound(folderId);
            }
            File target = new File(folder, fileName);
            if (target.exists()) {
                ArrayList<BoxEntity> conflicts = new ArrayList<>();
                conflicts.add(BoxItem.of(session, session.idOf(target)));
                throw new BoxException("item_name_in_use", new BoxError("item_name_in_use",
                        "Item with the same name already exists", 409, conflicts),
                        BoxException.ErrorType.ITEM_NAME_IN_USE);
            }
            return target;
        }
    }

    public static class UploadNewVersion extends BoxRequestUpload {
        private final String fileId;

        public UploadNewVersion(BoxSession session, InputStream input, String fileId) {
            super(session, input);
            this.fileId = fileId;
        }

        @Override
        File target() throws BoxException {
            File target = session.fileOf(fileId);
            if (!target.isFile()) {
                throw notFound(fileId);
            }
            return target;
        }
    }

    public static class DownloadFile extends BoxRequest<Object> {
        private final File target;
        private final String fileId;

        public DownloadFile(BoxSession session, File target, String fileId) {
            super(session);
            this.target = target;
            this.fileId = fileId;
        }

        public BoxRequest<Object> setProgressListener(ProgressListener listener) {
            progressListener = listener;
            return this;
        }

        @Override
        public Object send() throws BoxException {
            File source = session.fileOf(fileId);
            if (!source.isFile()) {
                throw notFound(fileId);
            }
            try (InputStream in = new FileInputStream(source)) {
                copy(in, target, source.length());
            } catch (IOException e) {
                throw new BoxException(e.getMessage(), e);
            }
            return null;
        }
    }

    public static class DeleteFile extends BoxRequest<Object> {
        private final String fileId;

        public DeleteFile(BoxSession session, String fileId) {
            super(session);
            this.fileId = fileId;
        }

        @Override
        public Object send() throws BoxException {
            if (!session.fileOf(fileId).delete()) {
                throw notFound(fileId);
            }
            return null;
        }
    }
}
