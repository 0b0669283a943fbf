/*
 * Runs one search at a time for a music server. performRequest cancels any running search, posts
 * the start, then fetches results on a new thread, stores them in the application's DataLoader and
 * posts the outcome. stopProcessing interrupts the worker and cancels the server's request. An
 * interrupted worker posts nothing, so a replaced search never reports over its successor. The
 * handler is set separately; while it is null, messages are dropped.
 */
package com.mp3.music.player.invenio.web;

import android.os.Handler;
import android.os.Message;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.utils.DataLoader;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;
import com.mp3.music.player.invenio.web.musicServers.MSH;

/**
 * Runs a web search on a worker thread and reports it to the handler: what = 10 for a new search
 * or 11 for the next page; arg1 = 1 started, 2 finished (arg2 = the number of results, the results
 * in the data loader's web list) or 13 failed (obj = the error text).
 */
public class RequestManager {
    public static final int NEW_SEARCH = 10;
    public static final int NEXT_PAGE = 11;
    public static final int STARTED = 1;
    public static final int FINISHED = 2;
    public static final int FAILED = 13;
    private static RequestManager instance;

    /**
     * Guarded by the instance lock, as are server and worker.
     */
    private Handler handler;
    private MSH server;
    private Thread worker;

    public static synchronized RequestManager getInstance() {
        if (instance == null)
            instance = new RequestManager();
        return instance;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    @SuppressWarnings("unchecked")
    public synchronized void performRequest(MSH server, int type) {
        // Cancelling first keeps at most one worker. The STARTED message is posted on the calling
        // thread before the worker exists.
        stopProcessing();
        this.server = server;
        post(type, STARTED, 0, null);
        worker = new Thread(() -> {
            try {
                ListHolder<RemoteTrack> tracks = server.getTrackList(this);
                String error = server.getErrorMessage();
                // Checked after the fetch, so a search stopped mid-way neither stores its list nor
                // reports anything.
                if (Thread.currentThread().isInterrupted())
                    return;
                int count = tracks == null ? 0 : tracks.size();
                if (tracks != null) {
                    DataLoader loader = RingtoneApplication.getApplicationInstance().getDataLoaderInstance();
                    // NEXT_PAGE passes true to setSongWebList and NEW_SEARCH passes false. A null
                    // list leaves the loader untouched.
                    loader.setSongWebList(tracks, type == NEXT_PAGE);
                }
                new DebugInfoSender().sendSearchRequestStatus(server.getId(), count);
                // An error counts only when nothing came back. 0 results with an error text posts
                // FAILED with the text; 5 results with an error posts FINISHED with arg2 = 5.
                if (error != null && count == 0)
                    post(type, FAILED, 0, error);
                else
                    post(type, FINISHED, count, null);
            } catch (Exception e) {
                if (!Thread.currentThread().isInterrupted())
                    post(type, FAILED, 0, e.getMessage());
            }
        }, "RequestManager");
        worker.start();
    }

    public synchronized void stopProcessing() {
        if (worker != null) {
            // Interrupting only sets the flag the worker checks after getTrackList returns; the
            // server's cancelRequest is called as well.
            worker.interrupt();
            worker = null;
        }
        if (server != null)
            server.cancelRequest();
    }

    private synchronized void post(int type, int stage, int count, String error) {
        if (handler != null)
            Message.obtain(handler, type, stage, count, error).sendToTarget();
    }
}
