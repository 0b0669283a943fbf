/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;
import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class BoxRequestUpload extends BoxRequest<BoxFile> {
    final InputStream input;

    BoxRequestUpload(BoxSession session, InputStream input) {
        super(session);
        this.input = input;
    }

    public BoxRequestUpload setProgressListener(ProgressListener listener) {
        progressListener = listener;
        return this;
    }

    abstract File target() throws BoxException;

    @Override
    public BoxFile send() throws BoxException {
        File target = target();
        long total;
        try {
            total = input.available();
        } catch (IOException e) {
            total = -1;
        }
        copy(input, target, total);
        return (BoxFile) BoxItem.of(session, session.idOf(target));
    }
}
