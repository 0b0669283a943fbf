/*
 * Base for lyrics sources: subclasses set the shared client in performSearch, and abortRequest
 * aborts whatever request that client runs.
 */
package com.mp3.music.player.invenio.lyrics;

import com.mp3.music.player.invenio.web.CustomHttpClient;

public abstract class LyricsServer {
    static final String UNKNOWN_HOST_EX = "unhe";
    protected CustomHttpClient client;

    abstract String performSearch(String title, String artist);

    void abortRequest() {
        if (client != null)
            client.abortRequest();
    }
}
