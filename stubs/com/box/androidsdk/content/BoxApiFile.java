/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxSession;
import com.box.androidsdk.content.requests.BoxRequestsFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class BoxApiFile {
    private final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    public BoxRequestsFile.DownloadFile getDownloadRequest(File target, String fileId) throws IOException {
        return new BoxRequestsFile.DownloadFile(session, target, fileId);
    }

    public BoxRequestsFile.DeleteFile getDeleteRequest(String fileId) {
        return new BoxRequestsFile.DeleteFile(session, fileId);
    }

    public BoxRequestsFile.UploadFile getUploadRequest(InputStream input, String fileName, String folderId) {
        return new BoxRequestsFile.UploadFile(session, input, fileName, folderId);
    }

    public BoxRequestsFile.UploadNewVersion getUploadNewVersionRequest(InputStream input, String fileId) {
        return new BoxRequestsFile.UploadNewVersion(session, input, fileId);
    }
}
