/*
 * Resolves a track's direct download link through a remote job API in two stages. It first POSTs a
 * JSON body carrying the track path and reads a job id from the response. It then polls a check
 * URL for that job, at most 11 times at 1.5 s intervals, until a format URL appears or the state
 * reads "failed". The one shared client is created, executed, read and aborted for each request
 * before the next is built. The requestWasForceAborted flag is checked between stages and cleared
 * when acted on. checkLink can later test a resolved link.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONObject;

public class KeepVidPro extends YoutubeHelper {

    /**
     * Holds the endpoints, JSON keys and header values this helper needs; each value is decoded
     * once, when the helper is constructed.
     */
    private ServerConstants serverConstants = new ServerConstants();

    KeepVidPro(YTS.ServerConstants parent) {
        super(parent, ServerConstants.SERVER_ID);
    }


    @Override
    public boolean checkLink(RemoteTrack track) {
        // Starts as true, so a network error or exception during the check leaves the link counted
        // as usable.
        boolean is = true;
        client.createRequest(new CustomHttpClient.RequestData(1, track.directLink));
        try {
            client.setFollowRedirects(true);
            client.execute();

            debugMessage.append(sharedConstants.DEBUG_DELIMITER).append("ch_link: ").append(client.getResponseCode()).append("; cl: ").append(client.getContentLength());

            // A 403 or a body under 30000 bytes marks the link as unusable; for example, a 200
            // response with content length 12000 returns false.
            if (client.getResponseCode() == 403 || client.getContentLength() < 30000) {
                is = false;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Runs on every path, so the connection is released before the client is reused;
                // failures while aborting are ignored.
                client.abortRequest();
            } catch (Exception e1) {
            }


        }
        return is;
    }


    @Override
    String performRequest(RemoteTrack track, String apiKey) {
        // The track path is logged first so every later debug entry in this call can be tied to
        // the track.
        debugMessage.append(track.getPath()).append(sharedConstants.DEBUG_DELIMITER);
        // The format is set before any request, so it is already ".webm" even when resolution
        // fails.
        track.___format = ".webm";
        InputStream is = null;
        BufferedReader br = null;
        String jobId = null;
        String result = null;
        try {

            // The first request sends the JSON from getBody, with the track path as the video URL,
            // to the base endpoint.
            client.createRequest(new CustomHttpClient.RequestData(serverConstants.BASE_URL, serverConstants.getBody(track.getPath())));
            client.addHeader(SecureConstants.getInstance().ACCEPT, "*/*");
            client.addHeader(serverConstants.HEADER_ORIGIN, serverConstants.HEADER_ORIGIN_VALUE);
            client.addHeader(SecureConstants.getInstance().CONTENT_TYPE, serverConstants.HEADER_CONTENT_TYPE_VALUE);
            client.addHeader(SecureConstants.getInstance().ACCEPT_ENCODING, SecureConstants.getInstance().GZIP);
            client.execute();

            debugMessage.append("1 resp: ").append(client.getResponseCode()).append(sharedConstants.DEBUG_DELIMITER);

            is = client.getInputStream();
            br = new BufferedReader(new InputStreamReader(is, SecureConstants.getInstance().UTF8));
            String str;

            StringBuilder sb = new StringBuilder();
            while ((str = br.readLine()) != null) {
                sb.append(str);
            }
            Utils.logForDebug("BBB", ">> " + sb);
            debugMessage.append("js: ").append(sb).append(sharedConstants.DEBUG_DELIMITER);

            // The response must be an object whose data object has a job id; a missing key throws
            // and ends up in the generic catch, which returns the exception message.
            JSONObject o = new JSONObject(sb.toString());
            o = o.getJSONObject(serverConstants.JSON_DATA);
            jobId = o.getString(serverConstants.JSON_JOB_ID);


            // The first stream is closed and the request aborted before the client is reused for
            // the check URL.
            try {
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            client.abortRequest();


            // Checks for a cancel that arrived during the first request, so no polling starts
            // after an abort.
            if (requestWasForceAborted) {
                requestWasForceAborted = false;
                return sharedConstants.FORCE_ABORT;
            }

            // An initial request to the check URL for this job is executed; its body is never
            // read, and only its response code is logged.
            client.createRequest(new CustomHttpClient.RequestData(4, serverConstants.CHECK_URL + jobId));
            client.addHeader(SecureConstants.getInstance().ACCEPT, "*/*");
            client.addHeader(serverConstants.HEADER_ORIGIN, serverConstants.HEADER_ORIGIN_VALUE);
            client.addHeader(SecureConstants.getInstance().CONTENT_TYPE, serverConstants.HEADER_CONTENT_TYPE_VALUE);
            client.addHeader(SecureConstants.getInstance().ACCEPT_ENCODING, SecureConstants.getInstance().GZIP);
            client.execute();

            Utils.logForDebug(LOG_TAG, " 2 resp " + client.getResponseCode());
            debugMessage.append("2 resp: ").append(client.getResponseCode()).append(sharedConstants.DEBUG_DELIMITER);

            // poll the job state until it yields a download url
            int tt = 10;
            // tt counts down from 10 to 0 inclusive and only drops on a poll that has neither a
            // URL nor a failed state, so there are at most 11 polls, about 16.5 s of waiting plus
            // request time.
            while (tt >= 0) {

                if (requestWasForceAborted) {
                    requestWasForceAborted = false;
                    return sharedConstants.FORCE_ABORT;
                }

                // Logs the attempt number: 0 on the first poll, 10 on the last.
                debugMessage.append("@try: ").append(10 - tt).append(" : ");

                synchronized (this) {
                    try {
                        // Pauses 1.5 s between polls while holding this object's monitor; the wait
                        // ends early if another thread notifies this object or interrupts it.
                        this.wait(1500);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (requestWasForceAborted) {
                            requestWasForceAborted = false;
                            return sharedConstants.FORCE_ABORT;
                        }
                    }

                }

                // Each poll builds a fresh request, since the client holds only one request at a
                // time.
                client.createRequest(new CustomHttpClient.RequestData(1, serverConstants.CHECK_URL + jobId));
                client.addHeader(SecureConstants.getInstance().ACCEPT, "*/*");
                client.addHeader(serverConstants.HEADER_ORIGIN, serverConstants.HEADER_ORIGIN_VALUE);
                client.addHeader(SecureConstants.getInstance().CONTENT_TYPE, serverConstants.HEADER_CONTENT_TYPE_VALUE);
                client.addHeader(SecureConstants.getInstance().ACCEPT_ENCODING, SecureConstants.getInstance().GZIP);
                client.addHeader(SecureConstants.getInstance().CONTENT_TYPE, SecureConstants.getInstance().KEEP_ALIVE);
                client.addHeader(SecureConstants.getInstance().USER_AGENT, sharedConstants.ua.getUserAgentForYT());
                client.execute();
                debugMessage.append("3 resp: ").append(client.getResponseCode()).append(sharedConstants.DEBUG_DELIMITER);
                is = client.getInputStream();
                br = new BufferedReader(new InputStreamReader(is, SecureConstants.getInstance().UTF8));

                sb = new StringBuilder();
                ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");

                while ((str = br.readLine()) != null) {
                    sb.append(str);
                }
                o = new JSONObject(sb.toString());
                o = o.getJSONObject(serverConstants.JSON_DATA);

                // The state is read on every poll and is used only to detect "failed"; any other
                // state keeps the loop going.
                String tmpId = o.getString(serverConstants.JSON_STATE);

                String dUri = null;
                try {
                    // The first entry of the formats array supplies the URL; an absent or
                    // non-array formats key is logged as "noformats" and treated like an empty
                    // array.
                    JSONArray arr = o.getJSONArray(serverConstants.JSON_FORMATS);
                    if (arr.length() > 0) {
                        dUri = arr.getJSONObject(0).getString(serverConstants.JSON_URL);
                    } else {
                        dUri = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    dUri = null;
                    debugMessage.append(" noformats | ");
                }
                debugMessage.append("js: ").append("state: ").append(tmpId).append("; url: ").append(dUri).append(sharedConstants.DEBUG_DELIMITER);
                // A URL ends polling with result still null, which is the success return.
                if (dUri != null) {
                    track.directLink = dUri;
                    break;
                } else {


                    // A failed job stops polling at once and returns the localized error string,
                    // without spending the remaining polls.
                    if (tmpId.equals("failed")) {
                        result = RingtoneApplication.getApplicationInstance().getCustomString(R.string.rrero);
                        debugMessage.append("FAILED");
                        break;
                    }
                    --tt;


                }
            }

            // No link and no other error after the loop means every poll passed without an answer,
            // so the call reports a timeout.
            if (track.getDirectUri() == null && result == null) {
                result = sharedConstants.TIME_OUT_EXCEPTION;
                debugMessage.append(sharedConstants.TIME_OUT_EXCEPTION).append(sharedConstants.DEBUG_DELIMITER);
            }
        } catch (UnknownHostException uhe) {
            result = sharedConstants.UNKNOWN_HOST_EXCEPTION;
            uhe.printStackTrace();
        } catch (SocketException e) {
            result = sharedConstants.UNKNOWN_HOST_EXCEPTION;
            e.printStackTrace();
        } catch (SocketTimeoutException e) {
            result = sharedConstants.TIME_OUT_EXCEPTION;
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            if (requestWasForceAborted) {
                requestWasForceAborted = false;
                result = sharedConstants.FORCE_ABORT;

            } else {
                result = e.getMessage();
                debugMessage.append(" exc: ").append(result);
            }

        }

        // Null on success; otherwise one of the shared error strings or an exception message.
        return result;
    }


    @Override
    public int getId() {
        return ServerConstants.SERVER_ID;
    }

    /**
     * Inner class, so every KeepVidPro builds its own copy of these values.
     */
    private class ServerConstants {
        private final String BASE_URL = ErrorReporter.getInstance().decodeString("5lgX/BHcTVVVTJ1ED9AAVZBVOEhRclkVW5VBDNQCU1VHJ8VA");
        private final String CHECK_URL = ErrorReporter.getInstance().decodeString("/Z1C9J3cDAVUKIlFD9QWPwEVJAEQcl0WU1gADZAVQtgGPclU");

        private final String JSON_DATA = ErrorReporter.getInstance().decodeString("psgD+dXccNlVNElQD1AVcZBVUdBEclkCStQUD1lXH0VGatwW");
        private final String JSON_JOB_ID = ErrorReporter.getInstance().decodeString("9xwC8NycTVFWTlVQDpgAaZBVfFhFclEXVZlUD1lXA8QGUl1B");
        private final String JSON_URL = ErrorReporter.getInstance().decodeString("45VC7V3dE8FBeBFSD1AUcZBVO00Fcl0CUpQVDdVWE4lSfhlV");
        private final String JSON_STATE = ErrorReporter.getInstance().decodeString("vw1D5FiIXNFWdBQRDFFWM8EVOIUTcl0XSZVBDBwXEMVHJogW");
        private final String JSON_FORMATS = ErrorReporter.getInstance().decodeString("+hFCuU3cVd1ATRARDtwAM8EVNEhFcl0WS1AVDZQWC0VGIglV");

        private final String HEADER_ORIGIN = ErrorReporter.getInstance().decodeString("8pAX9JiJSB1UPUQQDBFBbdBVIAERcl0CQ5gUDdFDCIFSJoAU");
        private final String HEADER_ORIGIN_VALUE = ErrorReporter.getInstance().decodeString("+51W4d3dQZVVKAlEDhFWcxEVVZBQcl0VWtlBD1VVYJ1TVtFU");
        private final String HEADER_CONTENT_TYPE_VALUE = ErrorReporter.getInstance().decodeString("/dVDpQXcU9FBeVVRDp1VLYBVedBEclEWCkFUDFVCYtwGL41B");
        /**
         * The id passed to the superclass and returned by getId.
         */
        private static final int SERVER_ID = 5;

        /**
         * Builds {"type": "crawler", "params": {"video_url":"<path>"}}; JSONObject.quote escapes
         * the path, so for path a"b the value is "a\"b", and a null path becomes the text null.
         */
        public String getBody(String path) throws UnsupportedEncodingException {
            StringBuilder sb = new StringBuilder();
            sb.append("{");

            sb.append("\"type\": \"crawler\", ");
            sb.append("\"params\": {");
            sb.append("\"video_url\":").append(JSONObject.quote(String.valueOf(path)));
            sb.append("}");

            sb.append("}");
            return sb.toString();
        }


    }


}
