/*
 * Runs a small TCP server on a port the system picks and hands each accepted connection to a
 * session built by the subclass. A single daemon thread accepts connections one at a time. Before
 * each new session it closes the streams left in the shared fields by the previous one, then asks
 * shouldTreatThisRequest whether to serve. Sessions run handleRequest and then handleResponse on
 * that same thread, so a connection waits until the previous response has finished. close() clears
 * the loop flag and closes the shared streams and the server socket; closing the socket is what
 * unblocks accept.
 */
package com.mp3.music.player.invenio.web.localhost;

import android.net.Uri;

import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

public abstract class BasicLocalHost {

    protected String LOG_TAG;
    private Thread mainThread;
    private ServerSocket serverSocket;
    protected OutputStream outLinkToClose = null;
    protected InputStream inputStreamLinkToClose = null;
    protected boolean keepThisThreadAlive = true;
    protected SecureConstants secureConstants;

    /**
     * params[0] becomes the thread name, so at least one value must be passed; every value is also
     * forwarded to each initNewHttpSession call.
     */
    protected BasicLocalHost(String... params) throws IOException {
        LOG_TAG = getClass().getSimpleName();
        secureConstants = SecureConstants.getInstance();
        // Port 0 makes the system choose a free port, which getUri reads back.
        serverSocket = new ServerSocket(0);
        mainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The flag is checked only between connections, so an accept that is blocked
                    // ends only when close() closes the server socket and accept throws.
                    while (keepThisThreadAlive) {
                        Socket connectionSocket = serverSocket.accept();
                        // Reads on the client socket that block for more than one second throw
                        // SocketTimeoutException.
                        connectionSocket.setSoTimeout(1000);
                        if (inputStreamLinkToClose != null) {
                            try {
                                inputStreamLinkToClose.close();
                                inputStreamLinkToClose = null;
                            } catch (Exception e) {
                            }
                        }
                        closeOutputStream(3);
                        if (shouldTreatThisRequest()) {
                            // The session runs on the accept thread, so connections are handled
                            // strictly one after another.
                            initNewHttpSession(connectionSocket, params).runInCurrentThread();
                        }
                    }
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            }
        });

        mainThread.setPriority(Thread.MAX_PRIORITY);
        mainThread.setName(params[0]);
        // As a daemon thread it does not keep the process alive on its own.
        mainThread.setDaemon(true);
        mainThread.start();
    }

    /**
     * The URI is the LOCALHOST prefix with the bound port appended, for example prefix plus
     * "41234" for port 41234.
     */
    public Uri getUri() {
        int port = serverSocket.getLocalPort();
        return Uri.parse(SecureConstants.getInstance().LOCALHOST + port);
    }

    public void close(int methodVar) {
        try {
            keepThisThreadAlive = false;
            if (inputStreamLinkToClose != null) {
                try {
                    inputStreamLinkToClose.close();
                    inputStreamLinkToClose = null;
                } catch (Exception e) {
                }
            }
            closeOutputStream(4);
            serverSocket.close();
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Unlike the input stream handling, this leaves the field set after closing it.
     */
    protected void closeOutputStream(int methodVar) {
        if (outLinkToClose != null) {
            try {
                outLinkToClose.close();
            } catch (Exception e) {
            }
        }
    }

    protected abstract HttpSession initNewHttpSession(Socket connectionSocket, String... params);

    /**
     * By default every connection is served; subclasses override this to refuse some.
     */
    protected boolean shouldTreatThisRequest() {
        return true;
    }

    protected abstract class HttpSession {
        private final Socket socket;
        protected long CL;

        HttpSession(Socket socket) {
            this.socket = socket;
        }

        /**
         * The request is handled before the response, and the socket is closed in every case, even
         * if one of the steps throws.
         */
        public void runInCurrentThread() {
            try {
                handleRequest(socket);
                handleResponse(socket);
            } catch (RuntimeException e) {
                Utils.printStackTraceOnlyForDebug(e);
            } finally {
                try {
                    socket.close();
                } catch (Throwable throwable) {
                }
            }
        }

        protected abstract String handleRequest(Socket socket);

        protected abstract void handleResponse(Socket socket);
    }

}
