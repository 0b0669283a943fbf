/*
 * Streams one remote track to a local HTTP client by relaying the bytes behind the track's direct
 * link. setResultObject picks the current track and marks it not yet downloaded; later connections
 * are refused once a full copy has reached the end of the upstream stream. For each served
 * connection the session resolves the direct link, where a short body holds a further link to
 * follow, for up to 30 attempts. It then writes a 200 response carrying the upstream length and an
 * audio type and copies the body to the client. While copying, it saves a copy under the app's
 * external files directory and keeps that copy under the track id only if it is close to the
 * expected length. All sessions share the current track, the downloaded flags, the cache writer
 * and the inherited stream fields.
 */
package com.mp3.music.player.invenio.web.localhost;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import org.brotli.dec.BrotliInputStream;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

public class StreamOverHttp extends BasicLocalHost {

    /**
     * This is the writer for the cache file that is currently open. copyStream replaces it for
     * each copy, and sendResponse closes it afterwards.
     */
    FileOutputStream fileOutputStream = null;
    private String fileMimeType;
    private RemoteTrack track;
    private static final int HTTPREADBUFFERSIZE = 16384;
    /**
     * After setResultObject this holds exactly one entry, the current track, which becomes true
     * once its upstream body has been read to the end.
     */
    private HashMap<Track, Boolean> downloadedMap = new HashMap<>();
    /**
     * This field hides the inherited LOG_TAG; both hold the simple class name.
     */
    String LOG_TAG = getClass().getSimpleName();

    public StreamOverHttp() throws IOException {
        super("Stream over HTTP");
        fileMimeType = "audio/*";
    }


    /**
     * Clearing the map drops the finished flag of the previous track, so the new track is served
     * even if the old one completed.
     */
    public void setResultObject(RemoteTrack remoteTrack) {
        track = remoteTrack;
        downloadedMap.clear();
        downloadedMap.put(track, false);
    }


    protected boolean shouldTreatThisRequest() {
        // With no track set yet the map is empty and every request is served; after that, requests
        // are served only until the copy of the current track reaches end of stream.
        return downloadedMap.isEmpty() || !downloadedMap.get(track);
    }

    protected StremHttpSession initNewHttpSession(Socket connectionSocket, String... params) {
        return new StremHttpSession(connectionSocket);
    }

    protected final class StremHttpSession extends HttpSession {

        StremHttpSession(Socket socket) {
            super(socket);
        }

        /**
         * Returns the client address without reading any request bytes, so the response never
         * depends on what the client asked for.
         */
        protected String handleRequest(Socket socket) {
            String addrStr = socket.getInetAddress().toString();
            return addrStr;
        }

        protected void handleResponse(Socket socket) {
            try {
                // The upstream stream goes into the inherited field so that the accept loop or
                // close() can also close it.
                inputStreamLinkToClose = checkDirectLinkForBaseYtRequester(track);
                sendResponse(socket, null);
            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
            } finally {
                if (inputStreamLinkToClose != null) {
                    try {
                        inputStreamLinkToClose.close();
                        inputStreamLinkToClose = null;
                    } catch (Exception e) {
                    }
                }
                if (outLinkToClose != null) {
                    try {
                        outLinkToClose.close();
                        outLinkToClose = null;
                    } catch (Exception e) {
                    }
                }
            }
        }


        /**
         * Tries the link up to 30 times. If the Content-Length header is missing or not a number,
         * it waits one second and retries; on the 30th failure that exception is rethrown into the
         * outer catch, which reports it and returns null. When the length is at least 2000, the
         * open stream is returned. Otherwise the whole body is read as characters into the next
         * direct link. For example, a length of 150 means the 150-byte body is the next URL to
         * try, while a length of 5,000,000 means that body is streamed.
         */
        private InputStream checkDirectLinkForBaseYtRequester(RemoteTrack track) {
            InputStream is = null;
            long count = 0;
            String connectResultInfo = "";
            int countOfConnect = 0;
            while (true) {
                countOfConnect++;
                try {
                    HttpURLConnection connection = (HttpURLConnection) (new URL(track.directLink)).openConnection();
                    String CL = secureConstants.CONTENT_LENGTH;
                    String cl = connection.getHeaderField(CL);
                    // The header name is looked up as given first and then in lowercase.
                    if (cl == null) cl = connection.getHeaderField(CL.toLowerCase());
                    try {
                        connectResultInfo = "RC " + connection.getResponseCode() + " : " + connection.getResponseMessage() + "\n";
                    } catch (Exception e) {
                    }
                    try {
                        count = Long.parseLong(cl);
                    } catch (Exception e) {
                        Utils.printStackTraceOnlyForDebug(e);
                        synchronized (this) {
                            try {
                                this.wait(1000);
                            } catch (Exception e1) {

                            }
                        }
                        if (countOfConnect >= 30) {
                            throw e;

                        }
                        connectResultInfo = null;
                        continue;
                    }
                    connectResultInfo += "CL " + count + "\n";
                    is = getInputStream(connection, is);
                    // A short body holds a new direct link to try next
                    if (count < 2000) {
                        String newDirectLink = "";
                        int firstByteOfNewDirectLink;
                        while ((firstByteOfNewDirectLink = is.read()) >= 0) {
                            newDirectLink += (char) firstByteOfNewDirectLink;
                        }
                        track.directLink = newDirectLink;
                        try {
                            is.close();
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                    try {
                        is.close();
                        is = null;
                    } catch (Exception e1) {
                    }
                    // The debug report carries the exception, the last status line and length, the
                    // attempt count and the track URI.
                    new DebugInfoSender().sendDebugMessage(79, e.getClass().getSimpleName() + " : " + e.getMessage() +
                            "\n" + connectResultInfo + "    " + countOfConnect + "    track.getDirectUri() " + track.getDirectUri());
                    break;
                }
                // Stops as soon as a long enough body is open, or after the 30th attempt even if
                // the body was short.
                if (count >= 2000 || countOfConnect >= 30) {
                    break;
                }
                connectResultInfo = null;
            }
            // This replaces the int value that getInputStream stored from getContentLength with
            // the parsed long header, so lengths above the int range survive.
            CL = count;
            return is;
        }

        /**
         * Chooses a Brotli or GZIP decoder from the Content-Encoding header, trying the exact name
         * and then lowercase; any other value, or no header at all, gives the raw stream. The
         * incoming parameter is simply overwritten.
         */
        private InputStream getInputStream(HttpURLConnection connection, InputStream is) throws Exception {
            String CE = secureConstants.CONTENT_ENCODING;
            String ce = connection.getHeaderField(CE);
            if (ce == null) ce = connection.getHeaderField(CE.toLowerCase());
            is = ce != null && ce.equals(secureConstants.BROTLI) ?
                    new BrotliInputStream(connection.getInputStream())
                    : ce != null && ce.equals(secureConstants.GZIP) ?
                    new GZIPInputStream(connection.getInputStream())
                    : connection.getInputStream();
            CL = connection.getContentLength();
            return is;
        }


        /**
         * Writes the status line, then each header ending in CRLF, then a blank line, then the
         * body.
         */
        private void sendResponse(Socket socket, String omitThisMessage) {
            try {
                outLinkToClose = socket.getOutputStream();
                PrintWriter out = new PrintWriter(outLinkToClose);

                ArrayList<CustomHttpClient.NameValuePair> responseHeaderList = new ArrayList<>();
                responseHeaderList.add(new CustomHttpClient.NameValuePair(secureConstants.CONTENT_LENGTH, String.valueOf(CL)));
                responseHeaderList.add(new CustomHttpClient.NameValuePair(secureConstants.CONTENT_TYPE, fileMimeType));

                out.print(secureConstants.RESPONSE_200);

                for (CustomHttpClient.NameValuePair headerField : responseHeaderList) {
                    out.print(headerField.first + ": " + headerField.second + "\r\n");
                }
                out.print("\r\n");
                // The PrintWriter is flushed before raw bytes go to the same stream, so the
                // headers reach the client ahead of the body.
                out.flush();
                copyStream(outLinkToClose, inputStreamLinkToClose);
                outLinkToClose.flush();
                outLinkToClose.close();
                outLinkToClose = null;
                inputStreamLinkToClose.close();
                inputStreamLinkToClose = null;

            } catch (IOException e) {
            } finally {
                // Each field is set to null after closing, which tells the checks in
                // handleResponse and the accept loop that nothing is left to close.
                if (inputStreamLinkToClose != null) {
                    try {
                        inputStreamLinkToClose.close();
                        inputStreamLinkToClose = null;
                    } catch (Exception e) {
                    }
                }
                if (outLinkToClose != null) {
                    try {
                        outLinkToClose.close();
                        outLinkToClose = null;
                    } catch (Exception e) {
                    }
                }
                // copyStream leaves the cache writer open, so it is closed here.
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                        fileOutputStream = null;
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Streams to the client while writing a cache file; the file is kept only if complete
        private void copyStream(OutputStream os, InputStream is) throws IOException {
            BufferedInputStream bis = null;
            // Only the last directory level is created if missing.
            String cacheDirPath = RingtoneApplication.getApplicationInstance().getExternalFilesDir(null).getAbsolutePath()
                    + "/cachedmedia/";
            File cacheDir = new File(cacheDirPath);
            if(!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            File tempCacheFile = null;

            // The timestamp suffix keeps repeated downloads of the same track in separate
            // temporary files; the kept copy is later named with the bare id.
            String properlyFileName = track.getStringId() + System.currentTimeMillis();
            tempCacheFile = new File(cacheDir, properlyFileName);
            tempCacheFile.createNewFile();

            try {
                if(fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                        fileOutputStream = null;
                    } catch (Exception e) {

                    }
                }
                fileOutputStream = new FileOutputStream(tempCacheFile);
            } catch (Exception e) {

            }

            try {
                bis = new BufferedInputStream(is);
                byte[] buffer = new byte[HTTPREADBUFFERSIZE];
                int actual = 0;
                String idOfTrack = track.getStringId();
                track.getName();
                // Copying stops when close() clears the flag, or when setResultObject has swapped
                // in a track with a different id, checked before every chunk.
                while (keepThisThreadAlive) {
                    if(!idOfTrack.equals(track.getStringId())) {
                        break;
                    }
                    long t = System.currentTimeMillis();
                    actual = bis.read(buffer, 0, HTTPREADBUFFERSIZE);
                    if (actual >= 0) {
                        long diff = System.currentTimeMillis() - t;
                        try {
                            os.write(buffer, 0, actual);
                            // A read that returns within 15 ms means data was already buffered, so
                            // a 30 ms pause follows. This caps the rate near 16384 bytes per 30
                            // ms, about 546,000 bytes per second.
                            if (diff < 15) {
                                synchronized (this) {
                                    try {
                                        this.wait(30);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            try {
                                // The cache is written only after the client write succeeds, and
                                // cache failures are only printed.
                                fileOutputStream.write(buffer, 0, actual);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            Utils.printStackTraceOnlyForDebug(e);
                            os.write(buffer);
                            break;
                        }
                    } else {
                        os.write(buffer, 0, 0);
                        // End of the upstream stream marks the track complete, so
                        // shouldTreatThisRequest refuses further connections for it.
                        downloadedMap.put(track, true);
                        break;
                    }
                }
            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (Exception e) {
                    }
                }
                try {
                    bis.close();
                } catch (Exception e) {
                }
                // The copy is kept if it reaches at least CL minus 100 bytes. For example, with CL
                // at 5,000,000 a file of 4,999,900 bytes or more is renamed to the track id. When
                // CL is zero or negative, the file is always deleted.
                if(CL > 0 && tempCacheFile.length() >= (CL - 100)) {
                    String cachedName = track.getStringId();
                    tempCacheFile.renameTo(new File(cacheDir, cachedName));
                } else {
                    tempCacheFile.delete();
                }
            }
        }
    }
}
