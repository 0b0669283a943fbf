/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.extensions;

import com.onedrive.sdk.concurrency.ICallback;

import java.io.File;

public class DriveRequestBuilder {
    private final File root;

    DriveRequestBuilder(File root) {
        this.root = root;
    }

    public DriveRequest buildRequest() {
        return new DriveRequest();
    }

    public ItemRequestBuilder getRoot() {
        return new ItemRequestBuilder(root, root);
    }

    public ItemRequestBuilder getItems(String id) {
        return new ItemRequestBuilder(root, new File(root, id));
    }

    public static class DriveRequest {
        public void get(ICallback<Drive> callback) {
            LocalDrive.later(() -> callback.success(new Drive()));
        }
    }
}
