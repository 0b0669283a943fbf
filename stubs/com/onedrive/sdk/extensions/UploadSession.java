/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ChunkedUploadProvider;

import java.io.File;
import java.io.InputStream;

public class UploadSession {
    private final File root;
    private final File target;

    UploadSession(File root, File target) {
        this.root = root;
        this.target = target;
    }

    public <T> ChunkedUploadProvider<T> createUploadProvider(IOneDriveClient client, InputStream input,
                                                             int size, Class<T> type) {
        // The client and type are ignored here; the provider writes into the local folder, not to
        // the session's upload address.
        return new ChunkedUploadProvider<>(root, target, input, size);
    }
}
