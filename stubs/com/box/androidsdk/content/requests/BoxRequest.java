/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxError;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** A request on the local Box folder; send() does the work. */
public abstract class BoxRequest<T> {
    final BoxSession session;
    ProgressListener progressListener;

    BoxRequest(BoxSession session) {
        this.session = session;
    }

    public abstract T send() throws BoxException;

    static BoxException notFound(String id) {
        return new BoxException("not found: " + id, new BoxError("not_found", "not found: " + id, 404, null),
                BoxException.ErrorType.NOT_FOUND);
    }

    /** Copies the stream into the file through a temporary file, reporting the bytes copied. */
    void copy(InputStream in, File target, long total) throws BoxException {
        File temp = new File(target.getPath() + ".part");
        try (OutputStream out = new FileOutputStream(temp)) {
            byte[] buffer = new byte[65536];
            long done = 0;
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                done += read;
                if (progressListener != null) {
                    progressListener.onProgressChanged(done, total);
                }
            }
        } catch (IOException e) {
            temp.delete();
            throw new BoxException(e.getMessage(), e);
        }
        if (!temp.renameTo(target)) {
            temp.delete();
            throw new BoxException("cannot write " + target, null);
        }
    }
}
