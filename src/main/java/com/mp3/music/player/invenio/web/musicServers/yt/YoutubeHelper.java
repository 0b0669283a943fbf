/*
 * Base for the link-finding helpers that YTS tries. Each helper owns one HTTP client with long
 * timeouts and the YouTube user agent, a debug log, and an abort flag. A subclass's performRequest
 * resets the flag, uses the client, and maps exceptions through failure, which tells a missing
 * host or a cancel apart from other errors. cancelRequest sets the flag before aborting the
 * client, so the exception the abort causes is read as FORCE_ABORT.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.web.CustomHttpClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;

/**
 * A way of finding a web result's direct link, tried in turn by YTS. performRequest sets
 * track.directLink and returns null, or returns one of the YTS.ServerConstants markers, which YTS compares
 * by identity.
 */
public abstract class YoutubeHelper {
    /** A failed helper is passed over for this long, unless it says otherwise. */
    private static final long WAIT_AFTER_FAILURE_MS = 10 * 60 * 1000;

    protected final YTS.ServerConstants sharedConstants;
    protected final CustomHttpClient client = new CustomHttpClient(CustomHttpClient.LONG_CONNECTION_TIMEOUT,
            CustomHttpClient.LONG_READ_TIMEOUT);
    /**
     * Never cleared here, so entries from successive requests build up in the same buffer.
     */
    protected final StringBuilder debugMessage = new StringBuilder();
    /**
     * Volatile, so a write by cancelRequest on one thread is seen by failure on the thread running
     * performRequest.
     */
    protected volatile boolean requestWasForceAborted;
    protected String userAgent;
    protected String LOG_TAG = getClass().getSimpleName();
    /** Starts the error texts that a helper builds itself. */
    protected final String ERROR = "ERROR ";
    final int ID;

    YoutubeHelper(YTS.ServerConstants sharedConstants, int id) {
        this.sharedConstants = sharedConstants;
        this.ID = id;
        this.userAgent = sharedConstants.ua.getUserAgentForYT();
        client.setUserAgent(userAgent);
    }

    abstract String performRequest(RemoteTrack track, String query);

    public int getId() {
        return ID;
    }

    /**
     * 10 × 60 × 1000 = 600000 ms, ten minutes; a subclass can override it.
     */
    public long getWaitTimeInCaseOfFailure() {
        return WAIT_AFTER_FAILURE_MS;
    }

    /** Whether the link found is usable; accepted unless a helper checks it. */
    public boolean checkLink(RemoteTrack track) {
        return true;
    }

    public void cancelRequest() {
        // The flag is set before aborting, so the exception the abort raises in performRequest is
        // already marked as forced.
        requestWasForceAborted = true;
        client.abortRequest();
    }

    public CharSequence getDebugMessage() {
        return debugMessage;
    }

    /** The marker for a request that threw: no host, aborted by the user, or the error itself. */
    protected String failure(Exception e) {
        // Checked before the abort flag, so a missing host reports UNKNOWN_HOST_EXCEPTION even
        // after a cancel.
        if (e instanceof UnknownHostException)
            return sharedConstants.UNKNOWN_HOST_EXCEPTION;
        if (requestWasForceAborted)
            return sharedConstants.FORCE_ABORT;
        debugMessage.append(sharedConstants.DEBUG_DELIMITER).append(e.getClass().getSimpleName()).append(':').append(e.getMessage());
        // A new string each time, so YTS's identity comparison never mistakes it for one of the
        // shared markers.
        return ERROR + e.getMessage();
    }

    /** Reads up to width bytes, stopping before endSymbol; null when the stream ends first. */
    protected String parseStringFromCustomStream(InputStream inputStream, char endSymbol, int width) throws IOException {
        // With width 4 and endSymbol '|', "ab|…" gives "ab" and consumes the '|', while "abcdef"
        // gives "abcd" and leaves "ef" unread. read returns 0 to 255, so an endSymbol above 255
        // never matches.
        byte[] buffer = new byte[width];
        int length = 0;
        while (length < width) {
            int read = inputStream.read();
            if (read == -1)
                return null;
            if (read == endSymbol)
                break;
            buffer[length++] = (byte) read;
        }
        try {
            // The bytes are decoded together at the end, so a multi-byte UTF-8 character stays
            // whole unless width cuts through it.
            return new String(buffer, 0, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IOException(e);
        }
    }

    /**
     * The link of the best audio-only stream in a player response's streaming data, or null when
     * it has none that plays without deciphering.
     */
    static String findAudioUrl(JSONObject playerResponse) {
        JSONObject streamingData = playerResponse.optJSONObject("streamingData");
        if (streamingData == null)
            return null;
        String best = null;
        int bestBitrate = -1;
        for (String list : new String[]{"adaptiveFormats", "formats"}) {
            JSONArray formats = streamingData.optJSONArray(list);
            for (int i = 0; formats != null && i < formats.length(); i++) {
                JSONObject format = formats.optJSONObject(i);
                // Only audio formats that carry a url are kept; a format without one is skipped,
                // since it cannot play without deciphering.
                if (format == null || !format.optString("mimeType").startsWith("audio/") || !format.has("url"))
                    continue;
                // A missing bitrate counts as 0, which still beats the starting -1, so the first
                // audio format is chosen when none has a bitrate.
                int bitrate = format.optInt("bitrate", 0);
                // The test is strictly greater, so on equal bitrates the earlier format wins, and
                // adaptiveFormats are searched before formats. 128000, then 160000, then 160000
                // keeps the second.
                if (bitrate > bestBitrate) {
                    bestBitrate = bitrate;
                    best = format.optString("url");
                }
            }
        }
        return best;
    }
}
