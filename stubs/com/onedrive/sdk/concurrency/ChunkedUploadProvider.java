/*
 * Stand-in for the OneDrive Android SDK, which no registry serves: a folder on this device stands
 * for the drive (an item's id is its path below that folder), and signing in is a plain
 * stand-in that signs in. Callbacks arrive later, on another thread, as with the SDK.
 */
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Item;
import com.onedrive.sdk.options.Option;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/** Writes the stream into the item's file chunk by chunk; errors go to the callback. */
public class ChunkedUploadProvider<T> {
    private final File root;
    private final File target;
    private final InputStream input;
    private final int size;

    public ChunkedUploadProvider(File root, File target, InputStream input, int size) {
        this.root = root;
        this.target = target;
        this.input = input;
        this.size = size;
    }

    /** configs: the chunk size in bytes, then the number of tries (one is made here). */
    @SuppressWarnings("unchecked")
    public void upload(List<Option> options, IProgressCallback<T> callback, int... configs) throws IOException {
        // The options are ignored. The stream is written to a local file through a .part copy
        // rather than sent in chunks over the network.
        if (size <= 0) {
            throw new IllegalArgumentException("the stream size must be above 0");
        }
        int chunk = configs.length > 0 && configs[0] > 0 ? configs[0] : 65536;
        File temp = new File(target.getPath() + ".part");
        target.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[chunk];
            long done = 0;
            int read;
            while ((read = input.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                callback.progress(done, size);
            }
        } catch (IOException e) {
            temp.delete();
            callback.failure(new ClientException(e.getMessage(), e));
            return;
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            callback.failure(new ClientException("cannot write " + target, null));
            return;
        }
        callback.success((T) Item.of(root, target));
    }
}
