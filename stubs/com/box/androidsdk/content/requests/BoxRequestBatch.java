/*
 * Stand-in for the Box Android SDK, which no registry serves: a folder on this device stands for
 * the Box account (folder id "0" is its root, other ids are paths below it), and signing in is a
 * plain stand-in that signs in.
 */
package com.box.androidsdk.content.requests;

import com.box.androidsdk.content.BoxException;

import java.util.ArrayList;
import java.util.List;

public class BoxRequestBatch {
    private final List<BoxRequest<?>> requests = new ArrayList<>();

    public BoxRequestBatch addRequest(BoxRequest<?> request) {
        requests.add(request);
        return this;
    }

    /** Sends each request in turn; a failing one does not stop the others. */
    public void send() throws BoxException {
        for (BoxRequest<?> request : requests) {
            try {
                request.send();
            } catch (BoxException ignored) {
                // each response of a batch stands alone
            }
        }
    }
}
