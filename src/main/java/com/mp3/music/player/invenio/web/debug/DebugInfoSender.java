/*
 * Reports diagnostic events and usage counters to a debug server over HTTP. Nothing is sent unless
 * preferences enable debug logs and the event's group flag is in the traced-events set.
 * sendDebugMessage maps a request code to one enabling flag and builds a form-encoded body with
 * the message, code, OS level, app version, device, package and language. It posts that body from
 * a new thread after retrying connection setup. The counter, captcha, search and banner methods
 * send GET requests with their parameters in the query string, while
 * sendAdvertisingMessage(String) posts a text body. Every request is built by openConnection,
 * which chooses the method and whether output is enabled from its arguments.
 */
package com.mp3.music.player.invenio.web.debug;

import android.os.Build;
import android.util.Log;

import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.WebPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

public class DebugInfoSender {

    /**
     * Request codes are sent as the rqst field and select the enabling flag in sendDebugMessage.
     * Each value used as a case label there must be distinct, or the switch does not compile.
     */
    public static final int DEBUG_429 = 206;
    public static final int YT_SOURCE_URL_FAILED = 50;
    public static final int YT_SOURCE_FAILED_UNKNOWN = 51;
    public static final int YT_NEW_API_LINK_FAILED = 202;
    public static final int DEBUG_DDR_RESPONSE = 300;
    public static final int ANR_ERROR = 260;
    public static final int CAPTCHA_DEBUG = 205;
    public static final int BACKUP_ERROR = 120;
    public static final int BACKUP_SUCCESS = 121;
    public static final int RESTORE_ERROR = 122;
    public static final int RESTORE_SUCCESS = 123;
    public static final int VIEW_PAGER_ADAPTER_ILLEGAL_STATE_EXC = 130;
    public static final int ERROR_OPEN_OUTPUT_STREAM_ON_DOWNLAOD_2 = 34;
    public static final int ERROR_OPEN_OUTPUT_STREAM_ON_DOWNLAOD_1 = 35;
    public static final int FAILED_TO_ADD_NEWLY_DOWNLOADED_TRACK = 36;
    public static final int YT_NEEDED_TAG_NOT_FOUND = 207;
    public static final int WEB_SEARCH_DEBUG = 208;
    public static final int CAPTCHA_DEBUG_NA = 204;
    public static final int UNKNOWN_YT_ERROR_NEW_ALG = 209;
    public static final int FAILED_TO_READ_YT_LINK = 79;
    public static final int EXO_PLAYER = 250;
    public static final int MUSIC_PLAYBACK = 252;
    public static final int EXO_PLAYER_NULL = 251;
    public static final int WEB_ADAPTER_INVALID_POS = 253;
    public static final int NATIVE_CRASH = 255;
    public static final int RECYCLER_ADD_VIEW_TO_PARENT = 254;
    public static final int STORAGE_ERROR = 256;
    public static final int LOCAL_YT_FAILED= 102;
    public static final int SEND_FILE_FOR_DEBUG= 257;
    public static final int WIDGET_ERROR = 258;
    public static final int VIRTUALIZER_ERROR = 259;
    public static final int MP_IMAGE_ADAPTER = 261;
    public static final int BILLING_ERROR_PURCHASE_LISTENER = 60;
    public static final int BILLING_ERROR_INITIALIZATION = 61;
    public static final int BILLING_ERROR_RETRIEVING_SKU = 62;
    public static final int BILLING_ERROR_GETTING_USER_PURCHASES = 63;
    public static final int BILLING_BAD_LAUNCH_FLOW = 64;
    public static final int BILLING_WRONG_SKU_LIST = 65;
    public static final int BILLING_UPPR_LEVEL_LAUNCH_ERROR = 66;
    public static final int BILLING_ACKNOWLAGE_RESULT = 67;
    public static final int DOWNLOAD_FAILED_1 = 4;
    public static final int DOWNLOAD_FAILED_2 = 5;
    public static final int MEDIA_SCANNER_FAILED = 6;
    private final String LOG_TAG = getClass().getSimpleName();
    /**
     * Captured once per sender; it supplies the header names, the GET/POST method names and the
     * content type used when building connections.
     */
    private SecureConstants secureConstants = SecureConstants.getInstance();

    private final String PACKAGE_PARAM = "pac=";
    private final String AMP = "&";
    private final String APP_VERSION_PARAM = "app_v";
    private final String EQ = "=";
    /**
     * ACTION_PARAM starts with "?", so it must come first in any parameter string appended to the
     * server base URL.
     */
    private final String ACTION_PARAM = "?action";

    private static HashMap<Long,Integer> reqHashMapForDebugNativeMethods = new HashMap<>();

    /**
     * Shorthand that passes -1 for both pointer arguments.
     */
    public void sendDebugMessage(final int requestCode, final String message) {
        sendDebugMessage(requestCode, message, -1, -1);
    }

    public void sendDebugMessage(final int requestCode, String message, final long libVlcPointer, final long mediaPlayerPointer) {
        WebPreferences pref = WebPreferences.getInstance();
        // The preference is read on every call, so turning debug logs off stops further reports at
        // once.
        if (!pref.getSendDebugLogs()) {
            return;
        } else {
            boolean sendIt = false;
            // Codes that match no case leave sendIt false and are dropped, such as
            // VIEW_PAGER_ADAPTER_ILLEGAL_STATE_EXC, CAPTCHA_DEBUG_NA, DEBUG_DDR_RESPONSE and
            // RECYCLER_ADD_VIEW_TO_PARENT.
            switch (requestCode) {
                case YT_SOURCE_URL_FAILED:
                case YT_SOURCE_FAILED_UNKNOWN:
                    // For the two YT source codes, a failure counter is also fired on its own
                    // thread when TRACK_YT_EVENTS_V is traced. The code then falls into the group
                    // below, so the message itself is sent only if TRACK_YT_EVENTS_DB is traced
                    // too.
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_YT_EVENTS_V)) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                sendRequestFailed(false);
                            }
                        }).start();
                    }
                    // falls through
                case LOCAL_YT_FAILED:
                case FAILED_TO_READ_YT_LINK:
                case YT_NEW_API_LINK_FAILED:
                case CAPTCHA_DEBUG:
                case DEBUG_429:
                case YT_NEEDED_TAG_NOT_FOUND:
                case UNKNOWN_YT_ERROR_NEW_ALG:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_YT_EVENTS_DB)) {
                        sendIt = true;
                    }
                    break;
                case WEB_SEARCH_DEBUG:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_WEB_SEARCH_DB)) {
                        sendIt = true;
                    }
                    break;
                case MUSIC_PLAYBACK:
                case EXO_PLAYER_NULL:
                case WEB_ADAPTER_INVALID_POS:
                case EXO_PLAYER:
                case WIDGET_ERROR:
                case STORAGE_ERROR:
                case NATIVE_CRASH:
                case MP_IMAGE_ADAPTER:
                case VIRTUALIZER_ERROR:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_PLAYER_PLAYBACK)) {
                        sendIt = true;
                    }
                    break;
                case BILLING_ERROR_PURCHASE_LISTENER:
                case BILLING_ERROR_INITIALIZATION:
                case BILLING_ERROR_RETRIEVING_SKU:
                case BILLING_ERROR_GETTING_USER_PURCHASES:
                case BILLING_BAD_LAUNCH_FLOW:
                case BILLING_WRONG_SKU_LIST:
                case BILLING_UPPR_LEVEL_LAUNCH_ERROR:
                case BILLING_ACKNOWLAGE_RESULT:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_BILLING_EVENTS)) {
                        sendIt = true;
                    }
                    break;
                case BACKUP_ERROR:
                case BACKUP_SUCCESS:
                case RESTORE_ERROR:
                case RESTORE_SUCCESS:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_BACKUP_EVENTS)) {
                        sendIt = true;
                    }
                    break;
                case SEND_FILE_FOR_DEBUG:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().SEND_FILE)) {
                        sendIt = true;
                    }
                    break;
                case ANR_ERROR:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().ANR_DEBUG)) {
                        sendIt = true;
                    }
                    break;
                case MEDIA_SCANNER_FAILED:
                    // The collector's scanner text is appended in parentheses, e.g. "err" becomes
                    // "err  (abc)  ". A null buffer appears as "(null)". The case then falls into
                    // the download group, which is gated by TRACK_DND_EVENTS_DB.
                    String info = DebugInfoCollector.getInstance().getScannerInfo();
                    message = message + "  " + "(" + info + ")" + "  ";
                    // falls through
                case DOWNLOAD_FAILED_1:
                case DOWNLOAD_FAILED_2:
                case ERROR_OPEN_OUTPUT_STREAM_ON_DOWNLAOD_1:
                case ERROR_OPEN_OUTPUT_STREAM_ON_DOWNLAOD_2:
                case FAILED_TO_ADD_NEWLY_DOWNLOADED_TRACK:
                    if (pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_DND_EVENTS_DB)) {
                        sendIt = true;
                    }
            }

            if (!sendIt) {
                return;
            } else {
                // Copied into a final local because the anonymous Runnable can capture only
                // effectively final variables, and message may have been reassigned in the scanner
                // case.
                final String text = message;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            HttpURLConnection conn = null;
                            // Counts up to 20 setup attempts spaced 500 ms apart, so the worker
                            // waits at most about 10 seconds before giving up.
                            int attempt = 0;
                            while (true) {
                                attempt++;
                                try {
                                    conn = openConnection(null);
                                    break;
                                } catch (Exception e) {
                                    // wait() requires holding the monitor of the object it is
                                    // called on, here the Runnable. An interrupt during the pause
                                    // is ignored and the retry continues.
                                    synchronized (this) {
                                        try {
                                            wait(500);
                                        } catch (Exception e1) {

                                        }
                                    }
                                    // When all 20 attempts fail, conn stays null, so the header
                                    // call below throws; the outer catch passes the exception to
                                    // printStackTraceOnlyForDebug and nothing is sent.
                                    if (attempt < 20) {
                                        continue;
                                    } else {
                                        conn = null;
                                        break;
                                    }
                                }
                            }
                            // Each "&" in the message becomes "_amp_" so it cannot start a new
                            // form field, and the message is wrapped in underscores. E.g. "a&b"
                            // with code 252 gives "message=_a_amp_b_&rqst=252&v=...". The app
                            // version is always sent as 114.
                            String textToSend = "message=_" + text.replaceAll("&", "_amp_") + "_" +
                                    "&rqst=" + requestCode +
                                    AMP + "v=" + Build.VERSION.SDK_INT + AMP + APP_VERSION_PARAM + "=" + 114 +
                                    AMP + "model=" + Build.MANUFACTURER + "_" + Build.MODEL + AMP + PACKAGE_PARAM + RingtoneApplication.getApplicationInstance().getPackageName() +
                                    "&locale=" + Locale.getDefault().getLanguage();
                            // The byte array is measured after encoding so the Content-Length
                            // header matches what is written.
                            byte[] bytes = textToSend.getBytes();
                            // set header
                            conn.setRequestProperty(secureConstants.CONTENT_LENGTH, String.valueOf(bytes.length));
                            // get outputStream and write the data
                            OutputStream os = null;
                            try {
                                os = conn.getOutputStream();
                                os.write(bytes);
                                conn.connect();

                                // getResponseCode completes the exchange and blocks until the
                                // server answers or the 50 s read timeout expires.
                                final int status = conn.getResponseCode();
                                Log.v(LOG_TAG, " status : " + status + "  " + conn.getResponseMessage() + "   " + bytes.length);

                                // The response stream is closed to release the connection.
                                // getInputStream throws on error statuses, and that exception is
                                // ignored because the status was already logged.
                                try {
                                    conn.getInputStream().close();
                                } catch (Exception e) {

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Closing and disconnecting in finally release the connection
                                // whether or not the write succeeded. An exception from close
                                // reaches the outer catch.
                                if (os != null)
                                    os.close();
                                if (conn != null)
                                    conn.disconnect();
                            }
                        } catch (Exception | OutOfMemoryError e) {
                            Utils.printStackTraceOnlyForDebug(e);
                        }
                    }
                };
                // If the worker thread cannot be started, the report is dropped: the exception is
                // printed and a garbage collection is requested.
                try {
                    Thread t = new Thread(runnable);
                    t.start();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.gc();
                }
            }
        }
    }

    /**
     * Sends an increment_success counter synchronously on the caller's thread. It proceeds when
     * TRACK_YT_EVENTS_V is traced, or when a China country is set and TRACK_CHINA is traced.
     */
    public void sendRequestCompleted(boolean newCode) {
        WebPreferences pref = WebPreferences.getInstance();
        if (!pref.getSendDebugLogs()) {
            return;
        } else {
            if (!pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_YT_EVENTS_V) &&
                    (WebPreferences.getInstance().getChinaCountry() == null || !pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_CHINA))) {
                return;
            }
        }

        try {
            // With newCode true the package value gets "NEW" appended. The "&chlcl=" field is
            // added only when a China country is set.
            HttpURLConnection conn = openConnection(ACTION_PARAM + "=increment_success" + AMP + APP_VERSION_PARAM + EQ + 114 +
                    AMP + PACKAGE_PARAM + EQ + RingtoneApplication.getApplicationInstance().getPackageName() + (newCode ? "NEW" : "") + (WebPreferences.getInstance().getChinaCountry() != null ? "&chlcl=" + WebPreferences.getInstance().getChinaCountry() : ""));
            conn.connect();
            final int status = conn.getResponseCode();
            Log.v(LOG_TAG, " status : " + status);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Same gating and query as sendRequestCompleted, but the action is increment_failure.
     */
    public void sendRequestFailed(boolean newCode) {
        WebPreferences pref = WebPreferences.getInstance();
        if (!pref.getSendDebugLogs()) {
            return;
        } else {
            if (!pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_YT_EVENTS_V) &&
                    (WebPreferences.getInstance().getChinaCountry() == null || !pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_CHINA))) {
                return;
            }
        }

        try {
            // Blocking request on the caller's thread; sendDebugMessage calls it from a worker
            // thread for the YT source codes.
            HttpURLConnection conn = openConnection(ACTION_PARAM + "=increment_failure" + AMP + APP_VERSION_PARAM + EQ + 114 +
                    AMP + PACKAGE_PARAM + EQ + RingtoneApplication.getApplicationInstance().getPackageName() + (newCode ? "NEW" : "") + (WebPreferences.getInstance().getChinaCountry() != null ? "&chlcl=" + WebPreferences.getInstance().getChinaCountry() : ""));
            conn.connect();
            final int status = conn.getResponseCode();
            Log.v(LOG_TAG, " status : " + status);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Gated only by TRACK_YT_EVENTS_V, with no China alternative, and it runs synchronously on the
     * caller's thread.
     */
    public void sendCaptchaStatus(int status) {
        WebPreferences pref = WebPreferences.getInstance();
        if (!pref.getSendDebugLogs()) {
            return;
        } else {
            if (!pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_YT_EVENTS_V)) {
                return;
            }
        }

        try {
            HttpURLConnection conn = openConnection(ACTION_PARAM + "=captcha_status" + AMP + APP_VERSION_PARAM + EQ + 114 +
                    AMP + PACKAGE_PARAM + EQ + RingtoneApplication.getApplicationInstance().getPackageName() + "&status=" + status);
            conn.connect();
            final int conStatus = conn.getResponseCode();
            Log.v(LOG_TAG, " status : " + conStatus);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Callers passing a query get a GET connection; passing null gives a POST connection with
     * output enabled.
     */
    private HttpURLConnection openConnection(String param) throws Exception {
        return openConnection(param, false);
    }

    private HttpURLConnection openConnection(String param, boolean post) throws Exception {
        Utils.logForDebug(LOG_TAG, ">>>>>>> " + SecureConstants.getInstance()._DEBUG_SERVER);
        // A null parameter yields the bare server URL, which is used for POST bodies.
        String raw = SecureConstants.getInstance()._DEBUG_SERVER + (param != null ? param : "");
        Utils.logForDebug(LOG_TAG, "<><>< " + raw);
        URL url = new URL(raw);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Both the connect and read timeouts are 50 seconds, so a synchronous caller can block for
        // that long.
        conn.setReadTimeout(50000);
        conn.setConnectTimeout(50000);
        // E.g. ("?action=x", false) gives GET with output off; (null, false) gives POST with
        // output on; ("?action=x", true) gives POST with output off until the caller enables it.
        conn.setRequestMethod((param != null && !post )? secureConstants.GET : secureConstants.POST);
        // The form-urlencoded content type is set even on GET requests, which have no body.
        conn.setRequestProperty(secureConstants.CONTENT_TYPE, secureConstants.URL_ENCODED);
        conn.setDoInput(true);
        conn.setDoOutput( param == null ? true : false);
        return conn;
    }

    /**
     * Reports a search source and result code synchronously. It proceeds when
     * TRACK_WEB_SEARCH_STATISTIC is traced, or when a China country is set and TRACK_CHINA is
     * traced.
     */
    public void sendSearchRequestStatus(int source, int result) {
        WebPreferences pref = WebPreferences.getInstance();
        if (!pref.getSendDebugLogs()) {
            return;
        } else {
            if (!pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_WEB_SEARCH_STATISTIC) &&
                    (WebPreferences.getInstance().getChinaCountry() == null || !pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_CHINA))){
                return;
            }
        }

        try {
            // E.g. source 2 and result 1 yield
            // "?action=tracks_completed&app_v=114&pac=<package>&server=2&result=1&locale=<language>".
            HttpURLConnection conn = openConnection(ACTION_PARAM + "=tracks_completed" + AMP + APP_VERSION_PARAM + EQ + 114 +
                    AMP + PACKAGE_PARAM + RingtoneApplication.getApplicationInstance().getPackageName() + AMP
                    + "server" + EQ + source + AMP + "result" + EQ + result + AMP + "locale" + EQ + Locale.getDefault().getLanguage() + (WebPreferences.getInstance().getChinaCountry() != null ? "&chlcl=" + WebPreferences.getInstance().getChinaCountry() : ""));
            conn.connect();
            final int status = conn.getResponseCode();
            Log.v(LOG_TAG, " status : " + status);
        } catch (Exception e) {
            Utils.printStackTraceOnlyForDebug(e);
        }
    }

    /**
     * Reports banner statistics as a GET on a new thread, so the caller is never blocked. It is
     * gated by TRACK_ADVERTISER_STATISTIC.
     */
    public void sendAdvertisingMessage(final int bannerType, final String advertiserName,
                                       final int status, final int showFullBannerStatus) {
        WebPreferences pref = WebPreferences.getInstance();
        if (!pref.getSendDebugLogs()) {
            return;
        } else {
            if (!pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_ADVERTISER_STATISTIC)) {
                return;
            }
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = openConnection(ACTION_PARAM + "=advertiser_work" + AMP + APP_VERSION_PARAM + EQ + 114 +
                            AMP + PACKAGE_PARAM + RingtoneApplication.getApplicationInstance().getPackageName() + AMP + "advID" + EQ + advertiserName + AMP +
                            "status" + EQ + status + "&fb" + EQ + showFullBannerStatus +
                    AMP + "banner" + EQ + bannerType);
                    conn.connect();
                    final int status = conn.getResponseCode();
                    Log.v(LOG_TAG, " status : " + status);
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            }
        });
        t.start();
    }

    /**
     * Posts free text on a new thread under the same advertiser flag, adding the device language
     * as "lh" in the query.
     */
    public void sendAdvertisingMessage(final String text) {
        WebPreferences pref = WebPreferences.getInstance();
        if (!pref.getSendDebugLogs()) {
            return;
        } else {
            if (!pref.getDebugEventsToTrace().contains(SecureConstants.getInstance().TRACK_ADVERTISER_STATISTIC)) {
                return;
            }
        }

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // post=true forces POST although a query is given, and doOutput is enabled
                    // here because the parameter is non-null.
                    HttpURLConnection conn = openConnection(ACTION_PARAM + "=advertiser_work" + AMP + APP_VERSION_PARAM + EQ + 114 +
                            AMP + PACKAGE_PARAM + RingtoneApplication.getApplicationInstance().getPackageName() + AMP + "lh" + EQ + Locale.getDefault().getLanguage(), true);
                    conn.setDoOutput(true);
                    // Uses the same "message=_" prefix as sendDebugMessage, but the text is
                    // appended unchanged.
                    String textToSend = "message=_" + text;
                    byte[] data = textToSend.getBytes();
                    conn.setRequestProperty(secureConstants.CONTENT_LENGTH, String.valueOf(data.length));
                    OutputStream os = null;
                    try {
                        os = conn.getOutputStream();
                        os.write(data);
                        conn.connect();
                        final int status = conn.getResponseCode();
                        Log.v(LOG_TAG, " status : " + status);
                        try {
                            conn.getInputStream().close();
                        } catch (Exception e) {

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Stream close and disconnect run whether or not the write succeeded. A
                        // failure in close is caught by the outer handler and printed for debug.
                        if (os != null)
                            os.close();
                        if (conn != null)
                            conn.disconnect();
                    }
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            }
        });
        t.start();

    }
}
