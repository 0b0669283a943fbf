/*
 * Fetches a direct MP3 link for a remote track by driving a web conversion service through four
 * HTTP steps on the client inherited from YoutubeHelper. performRequest first collects cookies,
 * then posts the conversion form and scrapes the reply for a link and a status token. It then
 * follows that link while StatusThread polls conversion progress and pushes it to the track list
 * screen, and finally scrapes the audio page for the link stored in track.directLink. A null
 * return means success; any other string is a sentinel from sharedConstants or an error text
 * carrying the step trace. cancelRequest aborts the client and sets requestWasForceAborted, which
 * the read loops and catch blocks turn into FORCE_ABORT.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AudioListActivity;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.Connectivity;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * Per-call state lives in fields: stepByStepBuffer, the conversion-failure flag and the inherited
 * client are shared by every performRequest call on the same instance and by its StatusThread.
 */
final class Convert2Mp3Helper extends YoutubeHelper {
    /**
     * Set by StatusThread when the status endpoint answers with an error. performRequest reads it
     * after the step-3 request fails, so the result names a failed conversion rather than the raw
     * exception. It is reset at the start of each performRequest.
     */
    private boolean failedConversionInStatusThread = false;
    private ServerConstants privateConstants = new ServerConstants();
    /**
     * Step trace appended to error texts. It is never cleared, so each call appends "<path>
     * _STEP_BY_STEP_" after the trace left by earlier calls on the same instance.
     */
    private StringBuilder stepByStepBuffer;
    {
        stepByStepBuffer = new StringBuilder();
    }

    /**
     * Passes helper number 7, the same value performRequest writes into track.YT_HELPER.
     */
    Convert2Mp3Helper(YTS.ServerConstants sharedConstants) {
        super(sharedConstants, 7);
    }

    @Override
    public void cancelRequest() {
        // Aborting makes any blocking call on client throw. The flag set next lets the catch
        // blocks tell a cancel apart from a network failure and return FORCE_ABORT.
        client.abortRequest();
        requestWasForceAborted = true;
    }

    @Override
    String performRequest(RemoteTrack track, String ytUrl) {
        stepByStepBuffer.append(track.getPath()).append(" _STEP_BY_STEP_");
        failedConversionInStatusThread = false;
        track.YT_HELPER = 7;
        String urlPoint;
        String stringResult;
        urlPoint = privateConstants.YOUTUBE_MP3_HELPER2;
        //making request to get cookies
        ArrayList<CustomHttpClient.CustomClientCookie> cookies;
        // Step 1: a plain GET of the service's base page. Only its Set-Cookie headers are used,
        // and they are collected for every later request.
        try {

            client.createRequest(new CustomHttpClient.RequestData(1, urlPoint));
            initBaseHeaders(client, null);
            client.execute();
            stepByStepBuffer.append("1").append("(").append(client.getResponseCode()).append("_").
                    append(client.getResponseStatusText()).append(")");
            // The body is read and discarded; only the headers are used.
            client.getResponseAsString();
            cookies = new ArrayList<>();
            for (CustomHttpClient.NameValuePair element : client.getHeaders()) {
                // Headers with a null name are skipped. Each matching header adds one cookie, so
                // repeated names are kept as separate entries.
                if (element.first != null && element.first.equals(SecureConstants.getInstance().SET_COOKIE))
                    cookies.add(CustomHttpClient.CustomClientCookie.parseCookieFromHeader(element.second));
            }
        } catch (SocketTimeoutException te) {
            // Only a timeout attaches the trace and connectivity info, and it puts them in
            // debugMessage; the return value is the bare sentinel.
            debugMessage.append(stepByStepBuffer.toString()).append(sharedConstants.DEBUG_DELIMITER).
                    append(new com.mp3.music.player.invenio.utils.Connectivity().getConnectInfo());
            return sharedConstants.TIME_OUT_EXCEPTION;
        } catch (UnknownHostException | SocketException e) {
            return sharedConstants.UNKNOWN_HOST_EXCEPTION;
        } catch (Exception e) {
            if (requestWasForceAborted) {
                requestWasForceAborted = false;
                return sharedConstants.FORCE_ABORT;
            }
            // By operator precedence the trace is appended only when the message is non-null; a
            // null message returns ERROR alone.
            String message = (e.getMessage() == null) ? ERROR : e.getMessage() + "  " +
                    stepByStepBuffer.toString();
            e.printStackTrace();
            return message;
        } finally {
            // Each step ends by aborting the client, whether it succeeded or not, before the next
            // request is built on it.
            try {
                client.abortRequest();
            } catch (Exception ignored) {
            }
        }
        // Step 2 posts to the base URL plus the convert script. This URL is also the referer for
        // step 3 and for the status polls.
        urlPoint = privateConstants.YOUTUBE_MP3_HELPER2 + privateConstants.CONVERT_SCRIPT;//converting

        //making request to get mp3 page url
        try {

            // Form fields: the track path as the url, mp3 format, the quality value and the
            // service's form validator pair, sent encoded as UTF-8.
            ArrayList<CustomHttpClient.NameValuePair> methodParams = new ArrayList<>(4);
            methodParams.add(new CustomHttpClient.NameValuePair(sharedConstants.URL, track.getPath()));
            methodParams.add(new CustomHttpClient.NameValuePair(sharedConstants.FORMAT, sharedConstants.MP3));
            methodParams.add(new CustomHttpClient.NameValuePair(sharedConstants.QUALITY, sharedConstants._1));
            methodParams.add(new CustomHttpClient.NameValuePair(privateConstants.FORM_VALIDATOR_NAME,
                    privateConstants.FORM_VALIDATOR_VALUE));
            client.createRequest(new CustomHttpClient.RequestData(2,
                    urlPoint, methodParams, "UTF-8"));

            // The referer is the base page fetched in step 1.
            initBaseHeadersAndCookies(client, cookies, privateConstants.YOUTUBE_MP3_HELPER2);
            client.addHeader(SecureConstants.getInstance().CONTENT_TYPE,
                    SecureConstants.getInstance().URL_ENCODED);
            client.execute();
            stepByStepBuffer.append("2").append("(").append(client.getResponseCode()).
                    append("_").append(client.getResponseStatusText()).append(")");
            //parsing mp3 page url
            InputStream responseStream;
            responseStream = client.getInputStream();
            // ch starts at 1 so the first bound check passes. i counts outer reads only and caps
            // the scan at 100034; bytes read while matching the pattern are not counted.
            int ch = 1;
            int i = 0;
            String mp3link = null;
            String status = null;
            try {
                do {
                    // Reaching the cap leaves mp3link null, which leads to the "no link" error
                    // below.
                    if (i < 100034 && ch >= 0) {
                        i++;
                        // Checked on every byte, so cancelRequest takes effect in the middle of a
                        // download.
                        if (requestWasForceAborted) {
                            requestWasForceAborted = false;
                            return sharedConstants.FORCE_ABORT;
                        }
                        ch = (char) responseStream.read();
                        if (ch < 0)
                            break;
                        // Matches the 12 characters Frame" src=" where 34 is a double quote, 32 a
                        // space and 61 an equals sign. On a mismatch the bytes read so far are
                        // consumed and scanning resumes after the mismatching byte.
                        if (ch == 'F' &&
                                (ch = responseStream.read()) == 'r' &&
                                (ch = responseStream.read()) == 'a' &&
                                (ch = responseStream.read()) == 'm' &&
                                (ch = responseStream.read()) == 'e' &&
                                (ch = responseStream.read()) == 34 &&
                                (ch = responseStream.read()) == 32 &&
                                (ch = responseStream.read()) == 's' &&
                                (ch = responseStream.read()) == 'r' &&
                                (ch = responseStream.read()) == 'c' &&
                                (ch = responseStream.read()) == 61 &&
                                (ch = responseStream.read()) == 34) {
                            // Reads the quoted link up to the closing quote, bounded by 2010.
                            mp3link = parseStringFromCustomStream(responseStream, '"', 2010);
                            try {
                                // The status token is the query string up to "&hash=": for
                                // ".../x?id=ab12&hash=zz" it is "id=ab12". With no '?' the index
                                // throws and is printed, status stays null, and no status thread
                                // is started.
                                status = mp3link.split("\\?")[1];
                                status = status.split("&hash=")[0];
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    } else {
                        mp3link = null;
                        break;
                    }
                } while (true);
                // "3" marks that the scan finished, with or without a link.
                stepByStepBuffer.append("3");
            } catch (Exception e) {
                if (requestWasForceAborted) {
                    requestWasForceAborted = false;
                    return sharedConstants.FORCE_ABORT;
                }
                String message = e.getMessage() == null ? e.toString() : e.getMessage() + "  " +
                        stepByStepBuffer.toString();
                e.printStackTrace();
                return message;
            } finally {
                try {
                    responseStream.close();
                } catch (Exception ignored) {
                }
                try {
                    client.abortRequest();
                } catch (Exception ignored) {
                }
            }

            // No link was found: the result is the debug id, a fixed decoded message and the
            // trace.
            if (mp3link == null) {
                stringResult = getDebugId() + ErrorReporter.getInstance().decodeString
                        ("so1Wp4nfdJQUfBQQDtFWfdBVVZ0RclkCYtwUDZAVE8wGc1FV")
                        + stepByStepBuffer.toString();
            } else {
                StatusThread statusThread = null;
                String audioPageUrl;
                //getting real url

                try {

                    // Step 3: a GET of the scraped link, with the convert URL as referer.
                    client.createRequest(new CustomHttpClient.RequestData(1, mp3link));
                    initBaseHeadersAndCookies(client, cookies, urlPoint);

                    client.execute();
                    stepByStepBuffer.append("4").append("(").append(client.getResponseCode()).
                            append("_").append(client.getResponseStatusText()).append(")");
                    // Polling uses the status token from step 2. It starts only after this request
                    // has been executed, and it is given the main client so it can abort it on a
                    // conversion error.
                    if (status != null) {
                        statusThread = new StatusThread(status, urlPoint,
                                track, client);
                        statusThread.start();
                        stepByStepBuffer.append("5");
                    }

                    // Blocks while the service finishes responding; meanwhile the status thread
                    // reports progress.
                    String httpStringResult = client.getResponseAsString();
                    // Polling stops early once the page holds the HTTP prefix after its first
                    // character. The finally block stops it in every case anyway.
                    if (httpStringResult.indexOf(SecureConstants.getInstance().HTTP) > 0 &&
                            statusThread != null && statusThread.isAlive())
                        statusThread.forgetThread();
                    // The audio page URL runs from the first HTTP prefix up to the first `";`. For
                    // example, a prefix at index 9 and `";` at 30 give characters 9 to 29. If
                    // either is missing, substring throws and the catch below handles it.
                    audioPageUrl = httpStringResult.substring(httpStringResult.indexOf(SecureConstants.getInstance().HTTP),
                            httpStringResult.indexOf("\";"));
                    stepByStepBuffer.append("4.1").append("_url_ ").append(audioPageUrl).append(" ;");
                } catch (UnknownHostException | SocketException e) {
                    return sharedConstants.UNKNOWN_HOST_EXCEPTION;
                } catch (Exception e) {
                    if (requestWasForceAborted) {
                        requestWasForceAborted = false;
                        if (statusThread != null)
                            statusThread.forgetThread();
                        return sharedConstants.FORCE_ABORT;
                    }
                    // An abort triggered by StatusThread on "error" surfaces here as an exception,
                    // so the flag turns it into a failed-conversion message.
                    if (failedConversionInStatusThread) {
                        return getDebugId() + privateConstants.FAILED_CONVERSION +
                                ErrorReporter.getInstance().decodeString
                                        ("s4gD0FicUJ1UbZVQDxlUedBVbZkQclkWD4VVDNACFI1GPwVU")
                                + stepByStepBuffer.toString();
                    }
                    String message = e.getMessage();
                    stringResult = getDebugId() + (message == null ? ERROR : message + "  " +
                            stepByStepBuffer.toString());
                    e.printStackTrace();
                    return stringResult;
                } finally {
                    // Stops polling on every exit path from this step.
                    if (statusThread != null)
                        statusThread.forgetThread();
                    try {
                        responseStream.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        client.abortRequest();
                    } catch (Exception ignored) {
                    }
                }

                if (audioPageUrl == null)
                    return null;

                // Step 4: a GET of the audio page, with the step-3 link as referer.
                try {
                    //searching for link

                    client.createRequest(new CustomHttpClient.RequestData(1, audioPageUrl));
                    initBaseHeadersAndCookies(client, cookies, mp3link);
                    client.execute();
                    stepByStepBuffer.append("6").append("(").append(client.getResponseCode()).
                            append("_").append(client.getResponseStatusText()).append(")");
                    responseStream = client.getInputStream();
                    ch = 1;
                    i = 0;
                    String directLink = null;
                    do {
                        // The scan is capped at 30029 outer reads; reaching the cap leaves
                        // directLink null.
                        if (i < 30029 && ch >= 0) {
                            i++;
                            if (requestWasForceAborted) {
                                requestWasForceAborted = false;
                                return sharedConstants.FORCE_ABORT;
                            }
                            ch = responseStream.read();
                            if (ch < 0)
                                break;
                            // Matches <audio src=" and then reads the quoted URL, bounded by 1102.
                            if (ch == '<' &&
                                    responseStream.read() == 'a' &&
                                    responseStream.read() == 'u' &&
                                    responseStream.read() == 'd' &&
                                    responseStream.read() == 'i' &&
                                    responseStream.read() == 'o' &&
                                    responseStream.read() == ' ' &&
                                    responseStream.read() == 's' &&
                                    responseStream.read() == 'r' &&
                                    responseStream.read() == 'c' &&
                                    responseStream.read() == '=' &&
                                    responseStream.read() == '"') {
                                directLink = parseStringFromCustomStream(responseStream, '"', 1102);
                                break;
                            }
                        } else {
                            directLink = null;
                            break;
                        }
                    } while (true);
                    stepByStepBuffer.append("7");
                    // Success only when the found link starts with the HTTP prefix: the result is
                    // null and track.directLink is set. A link without the prefix yields an error,
                    // and no link at all returns only the trace.
                    if (directLink != null) {
                        if (directLink.startsWith(SecureConstants.getInstance().HTTP)) {
                            stringResult = null;
                            track.directLink = directLink;
                        } else {
                            stringResult = getDebugId() + ERROR +
                                    ErrorReporter.getInstance().decodeString
                                            ("roFX95HccNgUSRQSDtFBZ9EVaBxQcl0CQdVADB1DY91TO0gV")
                                    + stepByStepBuffer.toString();
                        }

                    } else stringResult = stepByStepBuffer.toString();

                } catch (SocketTimeoutException ste) {
                    // A timeout on step 4 returns the sentinel followed by the trace and
                    // connectivity info.
                    stringResult = sharedConstants.TIME_OUT_EXCEPTION + " " + stepByStepBuffer.toString() + "; " +
                            new Connectivity().getConnectInfo();
                } catch (UnknownHostException | SocketException e) {
                    stringResult = sharedConstants.UNKNOWN_HOST_EXCEPTION;
                } catch (Exception e) {
                    if (requestWasForceAborted) {
                        requestWasForceAborted = false;
                        stringResult = sharedConstants.FORCE_ABORT;
                    } else {
                        String message = e.getMessage();
                        stringResult = getDebugId() + (message == null ? ERROR : message + "  " +
                                stepByStepBuffer.toString());
                        e.printStackTrace();
                    }
                } finally {
                    try {
                        responseStream.close();
                    } catch (Exception ignored) {
                    }
                    try {
                        client.abortRequest();
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (SocketTimeoutException te) {
            // Catches failures from steps 2 and 3 that were not handled inside them, such as a
            // timeout while scraping the step-2 reply.
            stringResult = sharedConstants.TIME_OUT_EXCEPTION + stepByStepBuffer.toString() + " " + new Connectivity().getConnectInfo();
        } catch (UnknownHostException | SocketException e) {
            stringResult = sharedConstants.UNKNOWN_HOST_EXCEPTION;
        } catch (Exception e) {
            e.printStackTrace();
            if (requestWasForceAborted) {
                requestWasForceAborted = false;
                stringResult = sharedConstants.FORCE_ABORT;
            } else {
                String message = e.getMessage();
                stringResult = getDebugId();
                // An empty message counts as missing here, and " 15 " separates the message from
                // the trace.
                stringResult += (message == null || message.equals("")) ? ERROR : message + " 15 " +
                        stepByStepBuffer
                                .toString();
            }
        } finally {
            // Runs for every path from step 2 onward, but not for the early returns in step 1. It
            // passes 40000 and 50000 to setTimeouts, frees the client and clears the abort flag so
            // the next call starts clean.
            client.setTimeouts(40000, 50000);
            client.abortRequest();
            requestWasForceAborted = false;
        }

        return stringResult;
    }

    @Override
    public boolean checkLink(RemoteTrack track) {
        // A direct link counts as valid when it contains this service's audio marker. directLink
        // must be non-null here.
        return track.directLink.contains(privateConstants.C2MP3_AUDIO);
    }

    /**
     * Headers common to every request, status polls included: user agent, language, keep-alive,
     * and the referer when one is given.
     */
    private void initSuperBaseHeaders(CustomHttpClient client, String referer) {
        client.addHeader(SecureConstants.getInstance().USER_AGENT, userAgent);
        client.addHeader(SecureConstants.getInstance().ACCEPT_LANGUAGE, sharedConstants.YOUTUBE_LANG);
        client.addHeader(SecureConstants.getInstance().CONNECTION, SecureConstants.getInstance().KEEP_ALIVE);
        if (referer != null)
            client.addHeader(SecureConstants.getInstance().REFERER, referer);
    }

    private void initBaseHeaders(CustomHttpClient client, String referer) {
        initSuperBaseHeaders(client, referer);
        client.addHeader(SecureConstants.getInstance().ACCEPT, sharedConstants.YOUTUBE_ACCEPT);
    }

    /**
     * Cookies go to the client and also into an explicit Cookie header. For example, a=1 and b=2
     * give TES + "a=1; b=2; ". A null list adds no cookie header at all.
     */
    private void initBaseHeadersAndCookies(CustomHttpClient client,
                                           ArrayList<CustomHttpClient.CustomClientCookie> cookies, String referer) {
        initBaseHeaders(client, referer);
        if (cookies != null) {
            String cookieString = "";
            for (CustomHttpClient.CustomClientCookie cookie : cookies) {
                client.addCookie(cookie);
                cookieString = cookieString + cookie.name + "=" + cookie.value + "; ";
            }
            client.addHeader(SecureConstants.getInstance().COOKIE, sharedConstants.TES + cookieString);
        }
    }

    /**
     * Fixed prefix that marks errors coming from this helper.
     */
    private String getDebugId() {
        return "CMR Error: ";
    }

    // polls the conversion status and reports the progress to the track list
    private final class StatusThread extends Thread {
        /**
         * Set by forgetThread from the caller's thread. It is checked at the start of each poll
         * and in the exception path.
         */
        private boolean forgetThread = false;
        CustomHttpClient statusClient;
        private String statusData;
        private String referer;
        private Track track;
        /**
         * Aborted when the service reports an error, so the blocked step-3 read fails instead of
         * waiting.
         */
        private CustomHttpClient mainClientToAbortInCaseOfError;
        {
            statusClient = new CustomHttpClient(5000, 1504);
        }
        /**
         * The thread is named "T_S_T", and exceptions escaping run are swallowed by the handler
         * set below.
         */
        public StatusThread(String statusData, String referer, Track track, CustomHttpClient mainClientToAbortInCaseOfError) {
            super("T_S_T");
            this.statusData = statusData;
            this.referer = referer;
            this.track = track;
            this.mainClientToAbortInCaseOfError = mainClientToAbortInCaseOfError;

            //Creating own handler and assign it
            Thread.UncaughtExceptionHandler catchHandler = new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    // uncaught exceptions are ignored
                }
            };
            this.setUncaughtExceptionHandler(catchHandler);
        }

        /**
         * Aborting the status client makes an in-flight poll throw. Because the flag is already
         * set, the catch then reports 100 percent.
         */
        public void forgetThread() {
            forgetThread = true;
            if (statusClient != null)
                statusClient.abortRequest();
        }

        @Override
        public void run() {
            int count = 0;
            String status = "0";
            // Polls at most 50 times. It stops when a response contains "100" or one of the breaks
            // below is reached.
            while (status != null && !status.contains("100") && count < 50) {
                try {
                    count++;
                    if (forgetThread) {
                        break;
                    }
                    // Appends the current time, so each poll URL differs.
                    String url = privateConstants.YOUTUBE_MP3_HELPER2 + privateConstants.STATUS_PHP + statusData +
                            privateConstants.STATUS_SC_AND_TIME + System.currentTimeMillis();
                    statusClient.createRequest(new CustomHttpClient.RequestData(1, url));
                    initSuperBaseHeaders(statusClient, referer);
                    statusClient.addHeader(SecureConstants.getInstance().X_REQUESTED_WITH, SecureConstants.getInstance().X_HTTP_REQUEST);
                    statusClient.addHeader(SecureConstants.getInstance().ACCEPT, "*/*");

                    // Waits up to a second before each poll. Nothing in the code shown calls
                    // notify on this object, so the wait acts as a pause.
                    synchronized (this) {
                        try {
                            this.wait(1000);
                        } catch (Exception ignored) {
                        }
                    }
                    statusClient.execute();
                    status = statusClient.getResponseAsString();
                    // Progress text such as "x:45%" is split on ':' and then on '%', giving 45.
                    // Non-numeric text throws NumberFormatException, which is caught below, and
                    // polling continues.
                    if (status.contains(":")) {
                        NeedPermissionActivity activity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
                        if (activity instanceof AudioListActivity) {
                            int percent = Integer.valueOf(status.split("\\:")[1].split("\\%")[0]);
                            ((AudioListActivity) activity).refreshWeblistProgress(track, percent);
                        }
                    } else {
                        // "0" shows 3 percent, and "2" or "3" end polling. Other text containing
                        // "error" marks the failure and aborts both clients, and anything else
                        // keeps polling.
                        if (status.equals("0")) {
                            NeedPermissionActivity activity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
                            if (activity instanceof AudioListActivity) {
                                ((AudioListActivity) activity).refreshWeblistProgress(track, 3);
                            }
                        } else if (!status.equals("2") && !status.equals("3")) {
                            if (status.contains("error")) {
                                failedConversionInStatusThread = true;
                                try {
                                    statusClient.abortRequest();
                                } catch (Exception ignored) {
                                }
                                try {
                                    this.mainClientToAbortInCaseOfError.abortRequest();
                                } catch (Exception ignored) {
                                }
                                break;
                            }
                        } else {
                            try {
                                statusClient.abortRequest();
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only when the thread was forgotten does it report 100 percent and replace
                    // status with a fixed decoded string. The loop then ends either on its
                    // condition or on the forget check.
                    if (forgetThread) {
                        NeedPermissionActivity activity = RingtoneApplication.getApplicationInstance().
                                getCurrentActivity();
                        if (activity instanceof AudioListActivity) {
                            ((AudioListActivity) activity).refreshWeblistProgress(track, 100);
                        }
                        status = ErrorReporter.getInstance().decodeString("swlDqMSIc5FAclFFDtVWI8EVfdBEcl0XC01VDBFDAslHVtAU");
                    }
                } finally {
                    try {
                        // Each poll releases the status client, whatever its outcome.
                        statusClient.abortRequest();
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Service strings decoded through ErrorReporter when each helper instance is created.
     * YOUTUBE_MP3_HELPER2 is the base URL, built with the HTTP prefix in front.
     */
    private final class ServerConstants {
        private String YOUTUBE_MP3_HELPER2 = SecureConstants.getInstance().HTTP + ErrorReporter.getInstance().decodeString
                ("91wW4JSJRN1VPAVEDplAIYBVKc0EclUXYtFUDB1XW5FSPglB");
        private String CONVERT_SCRIPT = ErrorReporter.getInstance().decodeString("sslXvAHdXR1BJAFRD9gUY9EVUZEQclkXXtwUDZFXRJlFIclW");
        private String FORM_VALIDATOR_NAME = ErrorReporter.getInstance().decodeString("/pFC4NXdTZVWcNwEDtQWVxEVVFBEclUDC8FADRwWVhASctAV");
        private String FORM_VALIDATOR_VALUE = ErrorReporter.getInstance().decodeString("yxlC1ZncGUgASJwRDF1VVdBVYFBQcl0CY5wBDBlXSJVGJ4QB");
        private String STATUS_PHP = ErrorReporter.getInstance().decodeString("/tQCq8nJTZQVJkVRD1FVZdBVOAREcl0XXtAUDNlWX9VHbxAV");
        private String STATUS_SC_AND_TIME = ErrorReporter.getInstance().decodeString("skVC6FSIBI1AJQlFD1AUb9EVZBxEcl0CYplVDJlWAoFTUpwU");
        private String FAILED_CONVERSION = ErrorReporter.getInstance().decodeString("z5QX8V3cXVwASVQFDtQVY9EVfBERclEXZpQUDFQVTJlFetQA");
        private String C2MP3_AUDIO = ErrorReporter.getInstance().decodeString("owAD4RXccJFAeZ1RD5lAdZBVadUTcl0DQdFVDVlDC4gHY9lV");
    }
}
