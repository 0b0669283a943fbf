/*
 * Searches a video site and resolves playable links for its results. getTrackList first requests
 * the site root to learn a client name, a client version and a script path. It then fetches a
 * search or next-page response and turns it into RemoteTrack objects: through ExternalLib when its
 * search API is loaded, otherwise through parseMusicWithNewApi for JSON or parseMusic for an HTML
 * byte scan. Paging state lives in static fields, so setSearchTags must run first, and a later
 * call with null tags continues the previous search. updateTrackTags tries YoutubeHelper instances
 * in digit order until one returns a link that passes checkLink.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;
import android.webkit.CookieManager;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.musicplayer.utils.ListHolder;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;
import com.mp3.music.player.invenio.web.ExternalLib;
import com.mp3.music.player.invenio.web.RequestManager;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.WebPreferences;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;
import com.mp3.music.player.invenio.web.musicServers.MSH;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the search and link-resolution methods of MSH. The fields used here without being
 * declared (lastSearchTag, lastSearchMode, errorMessage, debugger, urlString) come from that
 * superclass. Paging and client fields are static, so all instances share one search position.
 */
public final class YTS extends MSH {
    /**
     * Holds the runtime simple class name, "YTS" for this class, and is used only to tag debug log
     * lines.
     */
    private String LOG_TAG = this.getClass().getSimpleName();
    /**
     * One ServerConstants per instance, with its strings decoded when the instance is built. The
     * same object is handed to every helper in getHelper, so the error strings a helper returns
     * can be matched by reference in updateTrackTags.
     */
    private ServerConstants serverConstants = new ServerConstants();
    /**
     * Works with useGzip to pick the accept-encoding value. Both true gives ACCEPT_ENCODING_VALUE,
     * brotli only gives BROTLI, gzip only gives ACCEPT_ENCODING_NO_BROTLI and neither gives
     * IDENTITY. It is set back to true on each fresh call and cleared when a failure message
     * contains BROTLI_EX.
     */
    private boolean useBrotly= true;
    /**
     * Cleared when a failure message contains GZIP_ERROR, so the retry stops advertising gzip. It
     * is set back to true only by a fresh call with a non-null manager.
     */
    private boolean useGzip= true;
    /**
     * Counts TLS failures across the recursive retries of one fresh getTrackList call. The first
     * and second request share it. When it has reached 2, the next failure gives up and sets it
     * back to 0.
     */
    private int sslHandShakeErrCount = 0;
    /**
     * Static, so shared by all instances. It is true when continuationToken holds a JSON request
     * body rather than a raw token. The next-page request then adds JSON content headers and
     * leaves out the X_SPF headers.
     */
    private static boolean isNewContinuationApi;
    /**
     * Static client name and version, taken from the first response, from a window.ytcfg.set( call
     * in parseMusic, or from ExternalLib. Once clientVersion is non-null, new searches append
     * YT_SUFFIX, the local header set carries both values, and results go to the JSON parser.
     */
    static String clientName;
    static String clientVersion;
    /**
     * Static paging token. It holds either a raw string taken from a page (the XSRF value) or a
     * JSON body string built by parseMusicWithNewApi. When it is non-null, a next-page request is
     * built from the URL together with this value.
     */
    private static String continuationToken;
    /**
     * Counts result links containing YT_SOURCE_URL_ERROR during parseMusic. Nothing in this class
     * sets it back to zero, so the count grows over the life of the instance and is reported on
     * every later call.
     */
    private int failedSourceUrlsCounter;
    /**
     * Static URL of the next result page, written by the parsers. A next-page call returns null
     * unless this starts with the HTTP constant.
     */
    private static String nextPageUrl;
    /**
     * durationToInt returns this when a duration text splits into neither two nor three parts.
     * parseMusic then marks the track remoteLink instead of storing a duration.
     */
    private final int VIDEO_TO_BIG = -2;
    private final int VIDEO_SIZE_UNKNOWN = -1;
    /**
     * The helper chosen last by updateTrackTags, kept in a field so that cancelRequest can reach
     * the one currently working.
     */
    private YoutubeHelper helper;
    /**
     * Passed three times to ExternalLib.loadExtendedLibIfNeeded at the start of every getTrackList
     * call.
     */
    private static final int CUR_VERSION = 100;
    /**
     * setSearchTags stores this mode when given null tags. getTrackList treats the mode as a
     * request for the next page of the previous search, not as a new search.
     */
    public static final int DO_NOT_USE_THIS_SERVER = 11;
    public static final int USE_THIS_SERVER_100_PERCENT = 99;
    /**
     * Static script path built from the first response: the text before BASE_PATTERN back to the
     * last double quote, with backslashes removed and BASE_PATTERN appended.
     */
    static String basejs;

    /**
     * Must run before getTrackList. Non-null tags start a new search: they are converted, stored
     * in lastSearchTag, and searchMode is kept. Null tags leave lastSearchTag untouched and set
     * mode 11. The next getTrackList then follows nextPageUrl and continuationToken of that same
     * search, and builds its referer from the old tag.
     */
    @Override
    public void setSearchTags(String searchTags, int searchMode) {
        if (searchTags != null) {
            final String tagsConverted = convertTags(searchTags);
            this.lastSearchMode = searchMode;
            lastSearchTag = tagsConverted;
        } else {
            // The previous tag is left in place on purpose, because the next-page request needs it
            // for its referer and for composed page links.
            this.lastSearchMode = DO_NOT_USE_THIS_SERVER;
        }
    }

    /**
     * Returns the parsed tracks, or null with errorMessage set. Two requests run in order: the
     * site root for client info, then the search or next page. Network errors end the call at
     * once. TLS errors retry up to twice. A failure message naming BROTLI_EX or GZIP_ERROR turns
     * that encoding off and retries after about a second. Every retry recurses with a null manager
     * and starts again at the first request.
     */
    @Override
    public ListHolder<RemoteTrack> getTrackList(RequestManager requestManager) {
        String contentType = null;
        // Only a non-null manager marks a fresh call. The null passed by retries keeps the cleared
        // encoding flags and the TLS count, which is what ends the retry chains. A fresh debugger
        // is also created only here.
        if(requestManager!=null){
            debugger = new StringBuilder();
            useBrotly = true;
            sslHandShakeErrCount = 0;
            useGzip = true;
        }
        // Runs before isSearchApiLoaded is consulted below, because that answer decides both the
        // header sets and which parser reads the results.
        ExternalLib.getInstance().loadExtendedLibIfNeeded(CUR_VERSION,CUR_VERSION,CUR_VERSION);
        final ListHolder<RemoteTrack> list = new ListHolder<RemoteTrack>();
        // Called before any connection is opened, so the provider update it attempts is in place
        // for this call's TLS handshakes.
        trustAllCertificates();
        final CustomHttpClient httpClient = CustomHttpClient.getInstance(40000, 50000, true);
        String userAgent= serverConstants.ua.getUserAgentForYT();
        Utils.logForDebug(LOG_TAG,"user agent "+userAgent);
        // The debug trail holds short step codes such as "1:", " 22:", "2cb:", "6t" and "7.1" in
        // execution order, so a report shows which request and which catch block was reached.
        debugger.append("1:").append(":").append(userAgent).append("|tag:").append(lastSearchTag).append("|M:").append(lastSearchMode).append("|");
        httpClient.setUserAgent(userAgent);
        // The first request goes to the site root rather than to the search, so that the client
        // name and version are known before the search URL and headers are built.
        urlString = SecureConstants.getInstance().YOUTUBE_HOST;
        InputStream inputStream = null;
        try {
            httpClient.createRequest(new CustomHttpClient.RequestData(1,urlString));
            // The header set comes either from ExternalLib, which is given the current encoding
            // flags, or from the local list below. The local list imitates a top-level page load:
            // destination document, mode navigate, site none.
            if(ExternalLib.getInstance().isSearchApiLoaded()){
                Map<String,String> map= ExternalLib.getInstance().getHeadersForMainYTRequest(useBrotly,useGzip);
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    httpClient.addHeader(entry.getKey(), entry.getValue());
                }
            }else {
                httpClient.addHeader(SecureConstants.getInstance().ACCEPT.toLowerCase(), SecureConstants.getInstance().ACCEPT_HEADER_LOCAL_VALUE);
                // Accept-encoding choices: brotli and gzip give ACCEPT_ENCODING_VALUE, brotli
                // alone BROTLI, gzip alone ACCEPT_ENCODING_NO_BROTLI, neither IDENTITY. Each
                // decoder failure clears one flag, so after both kinds have failed the body is
                // requested uncompressed.
                httpClient.addHeader(SecureConstants.getInstance().ACCEPT_ENCODING.toLowerCase()
                        , useBrotly?(useGzip?SecureConstants.getInstance().ACCEPT_ENCODING_VALUE:SecureConstants.getInstance().BROTLI):(useGzip?SecureConstants.getInstance().ACCEPT_ENCODING_NO_BROTLI:SecureConstants.getInstance().IDENTITY));
                httpClient.addHeader(SecureConstants.getInstance().ACCEPT_LANGUAGE.toLowerCase(), SecureConstants.getInstance().ACCEPT_LANGUAGE_VALUE);
                httpClient.addHeader(SecureConstants.getInstance().PRAGMA, SecureConstants.getInstance().NO_CACHE);
                httpClient.addHeader(SecureConstants.getInstance().CACHE_CONTROL, SecureConstants.getInstance().NO_CACHE);
                httpClient.addHeader(SecureConstants.getInstance().SEC_FETCH_DEST, SecureConstants.getInstance().DOCUMENT);
                httpClient.addHeader(SecureConstants.getInstance().SEC_FETCH_MODE, SecureConstants.getInstance().NAVIGATE);
                httpClient.addHeader(SecureConstants.getInstance().SEC_FETCH_SITE, SecureConstants.getInstance().NONE);
            }
            httpClient.execute();
            // Reading the response code is guarded separately, so a failure here only leaves a
            // "22a" note in the trail and does not abort the call.
            try {
                debugger.append(" 22:").append(httpClient.getResponseCode()).append("_");
            } catch (Exception e) {
                debugger.append(" 22a: ").append(e.getMessage());
            }
            Utils.logForDebug(LOG_TAG, "response " + httpClient.getResponseCode());
            // The encoding header is read only for the debug trail; decoding the body is left to
            // the client.
            contentType = httpClient.getHeader(SecureConstants.getInstance().CONTENT_ENCODING);
            if(contentType==null) contentType = httpClient.getHeader(SecureConstants.getInstance().CONTENT_ENCODING);
            debugger.append("HEAD: ").append(contentType).append("|").append(httpClient.getContentLength());
            // When the external library is absent, the body is read line by line here. Otherwise
            // the whole stream goes to getYTClientInfo.
            inputStream = httpClient.getInputStream();
            if(!ExternalLib.getInstance().isSearchApiLoaded()) {
                final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                boolean isNewClienAnVrsion = false;
                boolean isPlayerJs = false;
                // Reads lines until both the client info and the script path have been seen. Each
                // flag lets the loop stop as soon as the other one is also set; if either is never
                // found, the whole body is read.
                while ((line = reader.readLine()) != null) {
                    // Values are cut by fixed width right after each marker. With
                    // XML_CLIENT_NAME_LENGTH 1 and XML_CLIENT_VERSION_LENGTH 16, a name marker
                    // ending at index 40 gives clientName = line.substring(40, 41), and the
                    // version is the 16 characters after its own marker. A line too short for that
                    // throws into the generic catch below.
                    if (line.contains(serverConstants.XML_CLIENT_NAME) && line.contains(serverConstants.XML_CLIENT_VERSION)) {
                        int nameBeigIndex = line.indexOf(serverConstants.XML_CLIENT_NAME) + serverConstants.XML_CLIENT_NAME.length();
                        int versionBeginIndex = line.indexOf(serverConstants.XML_CLIENT_VERSION) + serverConstants.XML_CLIENT_VERSION.length();
                        clientName = line.substring(nameBeigIndex, nameBeigIndex + serverConstants.XML_CLIENT_NAME_LENGTH);
                        clientVersion = line.substring(versionBeginIndex, versionBeginIndex + serverConstants.XML_CLIENT_VERSION_LENGTH);
                        isNewClienAnVrsion = true;
                        if (isPlayerJs) break;
                    } else if (line.contains(serverConstants.BASE_PATTERN)) {
                        int endIndex = line.indexOf(serverConstants.BASE_PATTERN);
                        String str = line.substring(0, endIndex);
                        // The path runs from just after the last double quote before the pattern
                        // up to the pattern. The regex "\\\\" matches one backslash, and every one
                        // is removed. Example: a line containing x="a\/b followed by the pattern
                        // yields "a/b", and basejs becomes "a/b" plus the pattern.
                        String util = str.substring(str.lastIndexOf("\"") + 1).replaceAll("\\\\", "");
                        basejs = util+ serverConstants.BASE_PATTERN;
                        isPlayerJs = true;
                        if (isNewClienAnVrsion) break;
                    }
                }
            }else {
                // getYTClientInfo fills info[0] with the name and info[1] with the version; either
                // may come back null.
                String[] info = new String[2];
                ExternalLib.getInstance().getYTClientInfo(inputStream,info);
                clientName = info[0];
                clientVersion = info[1];
            }
            debugger.append(" 2:").append(clientName).append(":").append(clientVersion);
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            errorMessage = SecureConstants.getInstance().TIME_OUT;
            debugger.append("2cb:").append(e.getMessage());
            return null;
        } catch (SocketException e) {
            e.printStackTrace();
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            errorMessage = SecureConstants.getInstance().TIME_OUT;
            debugger.append("2cb:").append(e.getMessage());
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            errorMessage = SecureConstants.getInstance().TIME_OUT;
            debugger.append("2cb:").append(e.getMessage());
            return null;
        }  catch (SSLException sslException) {
            sslException.printStackTrace();
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            debugger.append("2ff:").append(sslException.getMessage()).append("|").append(sslException.getClass().getName());
            if(sslHandShakeErrCount < 2){
                sslHandShakeErrCount++;
                // wait(1000) needs this object's monitor, hence the synchronized block. The
                // monitor is released while waiting, and the pause is about one second, shorter if
                // something notifies this object. Interruption is swallowed.
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                // The null argument keeps the incremented count and the encoding flags. A non-null
                // one would reset the count to 0 on every retry.
                return getTrackList(null);
            }else {
                sslHandShakeErrCount = 0;
                errorMessage = ErrorReporter.getInstance().decodeString("+tAXuMiIR5FVdJVRD1wUedBVZBEEcl0DCsAXDNAXC8lFatFA");
                return null;
            }
        } catch (Exception ex){
            ex.printStackTrace();
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            if(ex.getMessage()!=null&&ex.getMessage().contains(com.mp3.music.player.invenio.web.brotli.Utils.BROTLI_EX)){
                debugger.append("2fg:").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName()).append(" ");
                useBrotly = false;
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                return getTrackList(null);
            }else if(ex.getMessage()!=null&&ex.getMessage().contains(serverConstants.GZIP_ERROR)){
                debugger.append("2fge:").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName()).append(" ");
                useGzip = false;
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                return getTrackList(null);
            }
            debugger.append("2b:").append(ex.getMessage()).append(" ").append(ex.getClass().getName());
            errorMessage = ErrorReporter.getInstance().decodeString("7pQXvMXIRJFBKYVSDxFBYZBVbVERclECH81UDFQCCM1Sd1lV");
            return null;
        }
        // The first body is only needed for the strings already extracted, so it is closed before
        // the second request, and close failures are ignored.
        if(inputStream!=null) {
            try {
                inputStream.close();
            }catch (Exception e){

            }
        }
        debugger.append(" 3");
        // Next-page path. It returns null when there is no URL, when the URL does not start with
        // the HTTP constant, or when a client version is known but no token was kept. Because &&
        // binds tighter than ||, the last test reads clientVersion != null && continuationToken ==
        // null.
        if (lastSearchMode == DO_NOT_USE_THIS_SERVER) {
            debugger.append(" 3.1 ");
            urlString = nextPageUrl;
            if (urlString == null || !urlString.startsWith(SecureConstants.getInstance().HTTP) || clientVersion != null && continuationToken == null) {
                debugger.append(" 00000002 ");
                return null;
            }
        } else {
            // New search: all paging state is cleared first, so a link from an earlier search is
            // never followed. Example: tag "abc" with a known client version gives YOUTUBE_HOST +
            // RESULTS_SRCH_QUERY + "abc" + YT_SUFFIX; without a version the suffix is left off.
            debugger.append(" 3.2 ");
            continuationToken = null;
            nextPageUrl = null;
            isNewContinuationApi = false;
            urlString = SecureConstants.getInstance().YOUTUBE_HOST + serverConstants.RESULTS_SRCH_QUERY + lastSearchTag + (clientVersion != null ? SecureConstants.getInstance().YT_SUFFIX : "");
        }
        Utils.logForDebug(LOG_TAG, "urls " + urlString);
        debugger.append("4 ").append(urlString).append(" ");
        if (lastSearchMode == DO_NOT_USE_THIS_SERVER) {
            // A next page with a token builds its request from the URL and the token. For the JSON
            // continuation form, a JSON content type and a Content-Length equal to the token's
            // byte count in the default charset are added.
            if (continuationToken != null) {
                debugger.append(" 4.1 ");
                httpClient.createRequest(new CustomHttpClient.RequestData(urlString,continuationToken));
                if(isNewContinuationApi){
                    httpClient.addHeader(SecureConstants.getInstance().CONTENT_TYPE,serverConstants.HEADER_APPLICATION_JSON);
                    httpClient.addHeader(SecureConstants.getInstance().CONTENT_LENGTH,String.valueOf(continuationToken.getBytes().length));
                }
            } else {
                // A next page without a token, as after the HTML scanner found a redirect link, is
                // fetched like a plain page.
                debugger.append(" 4.2 ");
                httpClient.createRequest(new CustomHttpClient.RequestData(1,urlString));
            }
        } else {
            debugger.append(" 4.3 ");
            httpClient.createRequest(new CustomHttpClient.RequestData(1,urlString));
        }
        debugger.append("5");
        try {
            // The referer follows the navigation: the current tag's results page for a next page,
            // and the site root for a new search.
            String referer = lastSearchMode == DO_NOT_USE_THIS_SERVER?(SecureConstants.getInstance().YOUTUBE_HOST+ serverConstants.RESULTS_SRCH_QUERY+lastSearchTag):(SecureConstants.getInstance().YOUTUBE_HOST+"/");
            if(ExternalLib.getInstance().isSearchApiLoaded()){
                // ExternalLib receives everything needed to build the second header set, including
                // the debug builder it may append to.
                Map<String,String> map= ExternalLib.getInstance().getHeadersForSecondYTRequest(useBrotly,useGzip,isNewContinuationApi,referer,clientVersion,clientName,debugger);
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    httpClient.addHeader(entry.getKey(), entry.getValue());
                }
            }else {
                // Local header set for the results request. Unlike the first request's navigation
                // headers, it declares an empty destination, cors mode and same-origin site, and
                // it sends the referer chosen above.
                httpClient.addHeader(SecureConstants.getInstance().USER_AGENT, userAgent);
                httpClient.addHeader(SecureConstants.getInstance().ACCEPT.toLowerCase(), SecureConstants.getInstance().ACCEPT_HEADER_LOCAL_VALUE);
                httpClient.addHeader(SecureConstants.getInstance().ACCEPT_ENCODING.toLowerCase()
                        , useBrotly?(useGzip?SecureConstants.getInstance().ACCEPT_ENCODING_VALUE:SecureConstants.getInstance().BROTLI):(useGzip?SecureConstants.getInstance().ACCEPT_ENCODING_NO_BROTLI:SecureConstants.getInstance().IDENTITY));
                httpClient.addHeader(SecureConstants.getInstance().ACCEPT_LANGUAGE.toLowerCase(), SecureConstants.getInstance().ACCEPT_LANGUAGE_VALUE);
                httpClient.addHeader(SecureConstants.getInstance().PRAGMA, SecureConstants.getInstance().NO_CACHE);
                httpClient.addHeader(SecureConstants.getInstance().CACHE_CONTROL, SecureConstants.getInstance().NO_CACHE);
                httpClient.addHeader(SecureConstants.getInstance().REFERER,referer);
                httpClient.addHeader(SecureConstants.getInstance().SEC_FETCH_DEST, SecureConstants.getInstance().EMPTY);
                httpClient.addHeader(SecureConstants.getInstance().SEC_FETCH_MODE, SecureConstants.getInstance().CORS);
                httpClient.addHeader(SecureConstants.getInstance().SEC_FETCH_SITE, SecureConstants.getInstance().SAME_OROGIN);
                // The X_SPF headers are sent only when the request does not carry a JSON
                // continuation body.
                if(!isNewContinuationApi){
                    httpClient.addHeader(SecureConstants.getInstance().X_SPF_PREV, SecureConstants.getInstance().YOUTUBE_HOST+"/");
                    httpClient.addHeader(SecureConstants.getInstance().X_SPF_PREFERER, SecureConstants.getInstance().YOUTUBE_HOST+"/");
                }

                // Client name and version headers go out only once they have been learned, from
                // the first response or from an earlier parse.
                if (clientVersion != null) {
                    debugger.append(" 5.1 ");
                    Utils.logForDebug(LOG_TAG, ">>>>>> " + clientName + "   " + clientVersion);
                    httpClient.addHeader(serverConstants.YOUTUBE_CLIENT_NAME, clientName);
                    httpClient.addHeader(serverConstants.YOUTUBE_CLIENT_VERSION, clientVersion);
                }
            }
           httpClient.execute();
            debugger.append("6:").append(httpClient.getResponseCode());
        } catch (SocketTimeoutException e) {
            errorMessage = SecureConstants.getInstance().TIME_OUT;
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            Utils.printStackTraceOnlyForDebug(e);
            debugger.append("6t");
            return null;
        } catch (SocketException e) {
            errorMessage = SecureConstants.getInstance().TIME_OUT;
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            Utils.printStackTraceOnlyForDebug(e);
            debugger.append("6t");
            return null;
        } catch (UnknownHostException e) {
            errorMessage = SecureConstants.getInstance().TIME_OUT;
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            Utils.printStackTraceOnlyForDebug(e);
            debugger.append("6t");
            return null;
        }  catch (SSLException sslException) {
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            sslException.printStackTrace();
            debugger.append("6yy:").append(sslException.getMessage()).append("|").append(sslException.getClass().getSimpleName());
            if(sslHandShakeErrCount < 2){
                sslHandShakeErrCount++;
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                return getTrackList(null);
            }else {
                sslHandShakeErrCount = 0;
                errorMessage = ErrorReporter.getInstance().decodeString("+tAXuMiIR5FVdJVRD1wUedBVZBEEcl0DCsAXDNAXC8lFatFA");
                return null;
            }
        }catch (Exception ex){
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            ex.printStackTrace();
            if(ex.getMessage()!=null&&ex.getMessage().contains(com.mp3.music.player.invenio.web.brotli.Utils.BROTLI_EX)){
                debugger.append("6ef:").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName());
                useBrotly = false;
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                return getTrackList(null);
            }else if(ex.getMessage()!=null&&ex.getMessage().contains(serverConstants.GZIP_ERROR)){
                debugger.append("6efe:").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName());
                useGzip = false;
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                return getTrackList(null);
            }
            debugger.append("6e:").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName());
            errorMessage = ex.getMessage();
            return null;
        }
        InputStream inputStream2;
        // Reading headers and opening the body can fail too, so the same message tests for brotli
        // and gzip are applied before giving up.
        try {
            contentType = httpClient.getHeader(SecureConstants.getInstance().CONTENT_ENCODING);
            if(contentType==null) contentType = httpClient.getHeader(SecureConstants.getInstance().CONTENT_ENCODING);
            debugger.append("HEAD2: ").append(contentType).append("|").append(httpClient.getContentLength()).append("|");
            inputStream2 = httpClient.getInputStream();
        }catch (Exception ex){
            ex.printStackTrace();
            try {
                httpClient.abortRequest();
            }catch (Exception r){

            }
            if(ex.getMessage()!=null&&ex.getMessage().contains(com.mp3.music.player.invenio.web.brotli.Utils.BROTLI_EX)){
                debugger.append("2fge:").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName()).append(" ");
                useBrotly = false;
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                return getTrackList(null);
            }else if(ex.getMessage()!=null&&ex.getMessage().contains(serverConstants.GZIP_ERROR)){
                debugger.append("2ffffe:").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName());
                useGzip = false;
                synchronized (this){
                    try {
                        this.wait(1000);
                    } catch (Exception e4) {
                    }
                }
                return getTrackList(null);
            }
            debugger.append(" 003 ").append(ex.getMessage());
            errorMessage = ex.getMessage();
            return null;
        }
        // A null stream skips parsing, and the empty list is returned after the abort below.
        if (inputStream2 != null) {
            try {
                debugger.append("7 ");
                // Parser choice: ExternalLib when its search API is loaded, the local parsers
                // otherwise. In both cases a known client version or a kept token selects the JSON
                // parser; without either, the older page parser runs.
                if (ExternalLib.getInstance().isSearchApiLoaded()) {
                    try {
                        ArrayList<String> listExternal = new ArrayList<>();
                        // contValues is filled by position: [0] error message, [1] continuation
                        // token, [2] next page URL, and for the old parser also [3] client name
                        // and [4] client version. isContinuationApi[0] tells whether the token is
                        // a JSON body. errorMessage is overwritten with [0] even when it is null.
                        String[] contValues = new String[20];
                        boolean[] isContinuationApi = new boolean[1];
                        if (clientVersion != null || continuationToken != null) {
                            debugger.append(" 7.1");
                            ExternalLib.getInstance().parseSearchMusicWithNewApi(inputStream2, listExternal, debugger, contValues, lastSearchTag, isContinuationApi, clientVersion);
                            errorMessage = contValues[0];
                            continuationToken = contValues[1];
                            nextPageUrl = contValues[2];
                            isNewContinuationApi = isContinuationApi[0];
                        } else {
                            debugger.append(" 7.2");
                            ExternalLib.getInstance().parseMusicWithOldApi(inputStream2, listExternal, debugger, contValues, lastSearchTag);
                            errorMessage = contValues[0];
                            continuationToken = contValues[1];
                            nextPageUrl = contValues[2];
                            clientName = contValues[3];
                            clientVersion = contValues[4];
                        }
                        // Each entry is a "|@|"-joined record. Pattern.quote is needed because |
                        // means alternation in a regex. Fields 0, 1, 3 and 4 feed the constructor,
                        // with 0 parsed as an int; 5 is the duration and 6 the image URL. Example:
                        // "4|@|abc|@|x|@|T|@|u|@|225000|@|i" gives RemoteTrack(4, "abc", "T",
                        // "u"), duration 225000, image "i". A short or non-numeric record is
                        // skipped on its own.
                        for (String str : listExternal) {
                            try {
                                String[] split = str.split(Pattern.quote("|@|"));
                                RemoteTrack track = new RemoteTrack(Integer.parseInt(split[0]), split[1], split[3], split[4]);
                                track.imageUrl = split[6];
                                track.duration = Long.parseLong(split[5]);
                                list.add(track);
                            }catch (Exception e){
                                Utils.printStackTraceOnlyForDebug(e);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }else {
                    // The local parsers add straight into list and update the paging fields
                    // themselves.
                    if (clientVersion != null || continuationToken != null) {
                        debugger.append(" 7.1");
                        parseMusicWithNewApi(inputStream2, list);
                    } else {
                        debugger.append(" 7.2");
                        parseMusic(inputStream2, list);
                        Utils.logForDebug(LOG_TAG, "list " + list.size());
                    }
                }
                debugger.append(" 8: ").append(list.size());

            } catch (Exception e) {
                try {
                    httpClient.abortRequest();
                }catch (Exception r){

                }
                e.printStackTrace();
                debugger.append("7e: ").append(e.getMessage()).append("|").append(e.getClass().getSimpleName());
                if(e.getMessage()!=null&&e.getMessage().contains(com.mp3.music.player.invenio.web.brotli.Utils.BROTLI_EX)){
                    debugger.append("2fg:").append(e.getMessage()).append("|").append(e.getClass().getSimpleName()).append(" ");
                    useBrotly = false;
                    synchronized (this){
                        try {
                            this.wait(1000);
                        } catch (Exception e4) {
                        }
                    }
                    return getTrackList(null);
                }else if(e.getMessage()!=null&&e.getMessage().contains(serverConstants.GZIP_ERROR)){
                    debugger.append("2ddd:").append(e.getMessage()).append("|").append(e.getClass().getSimpleName());
                    useGzip = false;
                    synchronized (this){
                        try {
                            this.wait(1000);
                        } catch (Exception e4) {
                        }
                    }
                    return getTrackList(null);
                }
                if (list.size() == 0) {
                    debugger.append(" 7ee ");
                    errorMessage = e.getMessage();
                    return null;
                }
                else {
                    debugger.append(" AA ");
                    return list;
                }
            }
        }
        // The connection is aborted even on success, once the body has been read; a failing abort
        // is ignored.
        try {
            httpClient.abortRequest();
        }catch (Exception r){

        }
        return list;
    }

    /**
     * Parses a JSON results body into listHolder and updates the paging state. A body starting
     * with "[" is an array whose entries with a JSON_URL value hold a response. Any other body is
     * an object whose first received command carries appended items. Tracks come from
     * parseContentsArray. For the next page, it either builds a JSON continuation body or composes
     * nextPageUrl and keeps the entry's XSRF token.
     */
    private void parseMusicWithNewApi(InputStream inStream, ListHolder<RemoteTrack> listHolder) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream));
        String line ;
        StringBuilder strings = new StringBuilder();
        // readLine drops the line breaks, so the body is joined into one string; JSON does not
        // need them.
        while((line = reader.readLine())!=null){
            strings.append(line);
        }
        // The whole body is appended Base64-encoded to the debug trail, so the trail grows with
        // the size of the response.
        debugger.append(" >> ").append(Base64.encodeToString(strings.toString().getBytes(),Base64.DEFAULT)).append(" << ");
        try {
            JSONArray jsonArray;
            String str = strings.toString();
            // Cleared before parsing, so the flag stays true only when this page itself holds a
            // continuation item.
            isNewContinuationApi = false;
            if(str.startsWith("[")) {
                JSONArray response = new JSONArray(str);
                debugger.append(" l: ").append(response.length());
                for (int i = 0; i < response.length(); i++) {
                    JSONObject main = response.getJSONObject(i);
                    // Only array entries with a JSON_URL value carry a response; the others are
                    // skipped.
                    if (!main.isNull(serverConstants.JSON_URL)) {
                        try {
                            JSONObject r = main.getJSONObject(serverConstants.JSON_RESPONSE);
                            String s = r.getString(serverConstants.JSON_ESTIMATED_RESULTS);
                            // An estimated count of exactly "0" ends parsing with
                            // NO_MATCHES_FOUND. Tracks added from earlier entries stay in
                            // listHolder.
                            if (s.equals("0")) {
                                errorMessage = SecureConstants.getInstance().NO_MATCHES_FOUND;
                                debugger.append(" 044 ");
                                return;
                            } else if (!r.isNull(serverConstants.JSON_CONTENTS)) {
                                JSONArray arr = r.getJSONObject(serverConstants.JSON_CONTENTS).getJSONObject(serverConstants.JSON_TWO_COLUMN_SEARCH_RESULTS_RENDERER).
                                        getJSONObject(serverConstants.JSON_PRIMARY_CONTENTS).getJSONObject(serverConstants.JSON_SECTION_LIST_RENDERER)
                                        .getJSONArray(serverConstants.JSON_CONTENTS);
                                // Reset for each entry, so the link below only comes from this
                                // entry's sections. With several item sections, the last one that
                                // has continuations wins.
                                jsonArray = null;
                                for (int j = 0; j < arr.length(); j++) {
                                    JSONObject jo = arr.getJSONObject(j);
                                    if (!jo.isNull(serverConstants.JSON_ITEM_SECTION_RENDERER)) {
                                        parseContentsArray(jo.getJSONObject(serverConstants.JSON_ITEM_SECTION_RENDERER).getJSONArray(serverConstants.JSON_CONTENTS), listHolder);
                                        try {
                                            jsonArray = jo.getJSONObject(serverConstants.JSON_ITEM_SECTION_RENDERER).getJSONArray(serverConstants.JSON_CONTINUATIONS);
                                        } catch (Exception e) {
                                            Utils.printStackTraceOnlyForDebug(e);
                                        }
                                    } else if (!jo.isNull(serverConstants.JSON_CONTINUATION_ITEM_RENDERER)) {
                                        JSONObject cont = jo.getJSONObject(serverConstants.JSON_CONTINUATION_ITEM_RENDERER).getJSONObject(serverConstants.JSON_CONTINUATION_ENDPOINT);
                                        String clickTrack = cont.getString(serverConstants.JSON_CLICK_TRACKING_PARAMS);
                                        String token = cont.getJSONObject(serverConstants.JSON_CONTINUATION_COMMAND).getString(serverConstants.JSON_TOKEN);
                                        continuationToken = token;
                                        nextPageUrl = serverConstants.NEW_CONTINUATION_NEXT_URL;
                                        JSONObject obj = new JSONObject();
                                        JSONObject clientObj = new JSONObject();
                                        JSONObject tracking = new JSONObject();
                                        tracking.put(serverConstants.JSON_USER_AGENT, serverConstants.ua.getUserAgentForYT());
                                        tracking.put(serverConstants.JSON_CLIENT_NAME, serverConstants.JSON_CLIENT_NAME_VALUE);
                                        // clientVersion is read from the static field at this
                                        // moment. org.json's put with a null value removes the
                                        // key, so a body built before any version is known has no
                                        // version entry.
                                        tracking.put(serverConstants.JSON_CLIENT_VERSION, clientVersion);
                                        clientObj.put(serverConstants.JSON_CLIENT, tracking);
                                        JSONObject tracing = new JSONObject();
                                        tracing.put(serverConstants.JSON_CLICK_TRACKING_PARAMS, clickTrack);
                                        clientObj.put(serverConstants.JSON_CLICK_TRACKING, tracing);
                                        obj.put(serverConstants.JSON_CONTINUATION, token);
                                        obj.put(serverConstants.JSON_CONTEXT, clientObj);
                                        continuationToken = obj.toString();
                                        isNewContinuationApi = true;
                                    }
                                }
                            } else {
                                // Continuation response shape: results sit under
                                // JSON_CONTINUATIONS_CONTENTS, either in an item section
                                // continuation or in the first content of a section list
                                // continuation.
                                JSONObject cont = r.getJSONObject(serverConstants.JSON_CONTINUATIONS_CONTENTS);
                                JSONArray arr;
                                if (!cont.isNull(serverConstants.JSON_ITEM_SECTION_CONTINUATION)) {
                                    JSONArray jss = cont.getJSONObject(serverConstants.JSON_ITEM_SECTION_CONTINUATION).getJSONArray(serverConstants.JSON_CONTENTS);
                                    parseContentsArray(jss, listHolder);
                                    try {
                                        jsonArray = cont.getJSONObject(serverConstants.JSON_ITEM_SECTION_CONTINUATION).getJSONArray(serverConstants.JSON_CONTINUATIONS);
                                    } catch (Exception e) {
                                        Utils.printStackTraceOnlyForDebug(e);
                                        jsonArray = null;
                                    }
                                } else {
                                    JSONObject co = cont.getJSONObject(serverConstants.JSON_SECTION_LIST_CONTINUATION);
                                    JSONArray ji = co.getJSONArray(serverConstants.JSON_CONTENTS);
                                    // Only the first section of a section list continuation is
                                    // parsed; any further sections are not read.
                                    JSONObject joj = ji.getJSONObject(0).getJSONObject(serverConstants.JSON_ITEM_SECTION_RENDERER);
                                    arr = joj.getJSONArray(serverConstants.JSON_CONTENTS);
                                    parseContentsArray(arr, listHolder);
                                    try {
                                        jsonArray = cont.getJSONObject(serverConstants.JSON_SECTION_LIST_CONTINUATION).getJSONArray(serverConstants.JSON_CONTINUATIONS);
                                    } catch (Exception e) {
                                        Utils.printStackTraceOnlyForDebug(e);
                                        jsonArray = null;
                                    }
                                }
                            }
                            // Once the JSON body is set, the older page link and XSRF token below
                            // must not overwrite it, so this entry's handling stops here.
                            if (isNewContinuationApi) break;
                            String nextContVals;
                            // Older paging: the link carries the continuation id twice and the
                            // click tracking value once. With id "C" and tracking "T" it becomes
                            // host + RESULTS_SRCH_QUERY + tag + YT_SUFFIX + YT_CTOKEN + "C" +
                            // YT_CONTINUATION + "C" + YT_ITCT + "T".
                            if (jsonArray != null && jsonArray.length() > 0) {
                                JSONObject nextContJs = jsonArray.getJSONObject(0).getJSONObject(serverConstants.JSON_NEXT_CONTINUATION_DATA);
                                String nextContId = nextContJs.getString(serverConstants.JSON_CONTINUATION);
                                String ct = nextContJs.getString(serverConstants.JSON_CLICK_TRACKING_PARAMS);
                                nextPageUrl = SecureConstants.getInstance().YOUTUBE_HOST
                                        + serverConstants.RESULTS_SRCH_QUERY + lastSearchTag + SecureConstants.getInstance().YT_SUFFIX +
                                        SecureConstants.getInstance().YT_CTOKEN +
                                        nextContId + SecureConstants.getInstance().YT_CONTINUATION + nextContId + SecureConstants.getInstance().YT_ITCT + ct;
                                Utils.logForDebug(LOG_TAG, "CON " + jsonArray);
                            }
                            // The token kept for the next request is the entry's XSRF value. If it
                            // is missing, the entry throws, errorMessage is set and the tracks
                            // already added remain.
                            nextContVals = main.getString(serverConstants.JSON_XSRF_TOKEN);
                            continuationToken = nextContVals;
                            Utils.logForDebug(LOG_TAG, "XCRF " + nextContVals);
                        } catch (Exception e) {
                            errorMessage = e.getMessage();
                            debugger.append("00005").append(e.getMessage()).append("|").append(e.getClass().getSimpleName());
                            Utils.printStackTraceOnlyForDebug(e);
                            Utils.logForDebug(LOG_TAG, response.toString());
                        }
                    }
                }
            }else {
                   // Object shape: only the first received command is read. Each appended item is
                   // either a section of videos or the next continuation item.
                   JSONArray response = new JSONObject(str).getJSONArray(serverConstants.JSON_ON_RECEIVED_COMMANDS);
                   JSONObject appendAction = response.getJSONObject(0).getJSONObject(serverConstants.JSON_APPEND_CONTINUATION_ITEMS_ACTION);
                   JSONArray items = appendAction.getJSONArray(serverConstants.JSON_CONTINUATIONS_ITEMS);
                   for(int k=0;k<items.length();k++){
                       JSONObject jo = items.getJSONObject(k);
                    if (!jo.isNull(serverConstants.JSON_ITEM_SECTION_RENDERER)) {
                        parseContentsArray(jo.getJSONObject(serverConstants.JSON_ITEM_SECTION_RENDERER).getJSONArray(serverConstants.JSON_CONTENTS), listHolder);
                    }else if (!jo.isNull(serverConstants.JSON_CONTINUATION_ITEM_RENDERER)){
                        JSONObject cont = jo.getJSONObject(serverConstants.JSON_CONTINUATION_ITEM_RENDERER).getJSONObject(serverConstants.JSON_CONTINUATION_ENDPOINT);
                        String clickTrack = cont.getString(serverConstants.JSON_CLICK_TRACKING_PARAMS);
                        String token = cont.getJSONObject(serverConstants.JSON_CONTINUATION_COMMAND).getString(serverConstants.JSON_TOKEN);
                        continuationToken = token;
                        nextPageUrl = serverConstants.NEW_CONTINUATION_NEXT_URL;
                        JSONObject obj = new JSONObject();
                        JSONObject clientObj = new JSONObject();
                        JSONObject tracking = new JSONObject();
                        tracking.put(serverConstants.JSON_USER_AGENT,serverConstants.ua.getUserAgentForYT());
                        tracking.put(serverConstants.JSON_CLIENT_NAME,serverConstants.JSON_CLIENT_NAME_VALUE);
                        tracking.put(serverConstants.JSON_CLIENT_VERSION,clientVersion);
                        clientObj.put(serverConstants.JSON_CLIENT,tracking);
                        JSONObject tracing = new JSONObject();
                        tracing.put(serverConstants.JSON_CLICK_TRACKING_PARAMS,clickTrack);
                        clientObj.put(serverConstants.JSON_CLICK_TRACKING,tracing);
                        obj.put(serverConstants.JSON_CONTINUATION,token);
                        obj.put(serverConstants.JSON_CONTEXT,clientObj);
                        continuationToken = obj.toString();
                        isNewContinuationApi = true;
                    }
                   }

            }
        } catch (Exception e2) {
            e2.printStackTrace();
            errorMessage = e2.getMessage();
            debugger.append("000006").append(e2.getMessage()).append("|").append(e2.getClass().getSimpleName()).append("|").append(e2.getClass().getSimpleName());
            if(e2.getMessage()!=null&&e2.getMessage().contains("{\"reload\":\"now\"}")) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().removeAllCookies(null);
                } else {
                    CookieManager.getInstance().removeAllCookie();
                }
            }
        }
    }

    /**
     * Adds one RemoteTrack per usable video renderer in contents, in order. A background promo
     * item ends the whole array and puts its first title run into errorMessage. Items without a
     * length, items with an upcoming event and items flagged live are skipped. A failing video
     * item is logged and skipped. Only a failure to read an item itself propagates as
     * JSONException.
     */
    private void parseContentsArray(JSONArray contents, ListHolder<RemoteTrack> listHolder) throws JSONException {
        for (int i = 0; i < contents.length(); i++) {
            JSONObject item = contents.getJSONObject(i);
            if (!item.isNull(serverConstants.JSON_BACKGROUND_PROMO_RENDERER)) {
                try {
                    debugger.append("007");
                    // Reading the promo text may fail. Either way, the return below ends this
                    // array, so items after a promo are never parsed.
                    errorMessage = item.getJSONObject(serverConstants.JSON_BACKGROUND_PROMO_RENDERER).getJSONObject(serverConstants.JSON_TITLE).getJSONArray(serverConstants.JSON_RUNS).getJSONObject(0).getString(serverConstants.JSON_TEXT);
                } catch (Exception e) {
                    debugger.append("008").append(e.getMessage()).append("|").append(e.getClass().getSimpleName());
                    Utils.printStackTraceOnlyForDebug(e);
                }
                return;
            } else if (!item.isNull(serverConstants.JSON_VIDEO_RENDERER)) {
                JSONObject vr = item.getJSONObject(serverConstants.JSON_VIDEO_RENDERER);
                // A length text is required because it becomes the duration. Items that also have
                // an upcoming-event entry are skipped.
                if (!vr.isNull(serverConstants.JSON_LENGTH_TEXT) && vr.isNull(serverConstants.JSON_UPCOMING_EVENT)) {
                    // The live check looks only at the first badge, and only when there are at
                    // least two badges. A single badge is never inspected.
                    if(!vr.isNull(serverConstants.JSON_BADGES)){
                        JSONArray rarr = vr.getJSONArray(serverConstants.JSON_BADGES);
                        if(rarr.length()>1) {
                            JSONObject jo = rarr.getJSONObject(0);
                            if (!jo.isNull(serverConstants.JSON_METADATA_BADGE)){
                                JSONObject jsDatBadge = jo.getJSONObject(serverConstants.JSON_METADATA_BADGE);
                                if(!jsDatBadge.isNull(serverConstants.JSON_STYLE)){
                                    String style = jsDatBadge.getString(serverConstants.JSON_STYLE);
                                    // continue skips this item without adding it to the list.
                                    if(style.contains(serverConstants.JSON_LIVE_NOW_STYLE)) continue;
                                }
                            }
                        }
                    }
                    try {
                        String id = vr.getString(serverConstants.JSON_VIDEO_ID);
                        // The first entry of the thumbnails array supplies the image.
                        String image = vr.getJSONObject(serverConstants.JSON_THUMBNAIL).getJSONArray(serverConstants.JSON_THUMBNAILS).getJSONObject(0).getString(serverConstants.JSON_URL);
                        String title = vr.getJSONObject(serverConstants.JSON_TITLE).getJSONArray(serverConstants.JSON_RUNS).getJSONObject(0).getString(serverConstants.JSON_TEXT);
                        String duration = vr.getJSONObject(serverConstants.JSON_LENGTH_TEXT).getString(serverConstants.JSON_SIMPLE_TEXT);
                        // The first argument, 4, is the same value getId returns. The link is
                        // built from the host, YT_WATCH_PREF and the id.
                        RemoteTrack track = new RemoteTrack(4, id, title, SecureConstants.getInstance().YOUTUBE_HOST + serverConstants.YT_WATCH_PREF + id);
                        track.imageUrl = image;
                        // durationToInt gives seconds, and the value is stored in milliseconds:
                        // "4:05" gives 245, stored as 245000. A one-part text such as "45" gives
                        // VIDEO_TO_BIG, so the stored value is -2000.
                        track.duration = 1000 * durationToInt(duration);
                        listHolder.add(track);
                    } catch (Exception e) {
                        Utils.printStackTraceOnlyForDebug(e);
                        errorMessage = e.getMessage();
                        debugger.append("009").append(e.getMessage()).append("|").append(e.getClass().getSimpleName());
                        try {
                            Utils.logForDebug(LOG_TAG, ">> " + item.getJSONObject(serverConstants.JSON_VIDEO_RENDERER));
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * HTML scanner for result pages. It reads the body one byte at a time and matches literal
     * markers with nested comparisons. Inside an element whose id starts with item-section, it
     * builds tracks in document order: a thumbnail starts a track, a duration text sets its
     * length, a link adds it to listHolder, a title names it, and some badges remove it. It also
     * picks up the client info, the XSRF token, the redirect link and embedded ytInitialData JSON.
     */
    private boolean parseMusic(InputStream inputStream, ListHolder listHolder) throws IOException {
        int byteValue;
        debugger.append(" PMO: ");
        BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder strings = new StringBuilder();
        // Lines are joined without separators. Markers split across lines therefore still match,
        // and a later readLine on the rebuilt stream returns the whole remaining body.
        while((line = br.readLine())!=null){
            strings.append(line);
        }
        debugger.append(" >> ").append(Base64.encodeToString(strings.toString().getBytes(),Base64.DEFAULT)).append(" << ");
        // The body is rebuilt with the platform default charset. The scan compares single bytes,
        // so only ASCII markers can match.
        inputStream = new ByteArrayInputStream(strings.toString().getBytes());
        // This first byte only primes the loop condition. The loop reads a new byte before
        // testing, so the body's first byte is never matched. A zero byte or the end of the stream
        // stops the outer loop.
        byteValue = inputStream.read();
        boolean isFoundNewContinuationData = false;
        int musicCount = 0;
        // Bytes are consumed as they are compared. A byte that breaks a partial match is still
        // tested against the patterns further down in the same pass, but not against the earlier
        // ones, because the next pass reads a new byte.
        while (byteValue > 0) {
            byteValue = inputStream.read();
            if (byteValue < 0) {
                break;
            } else if (byteValue == 'i') {
                byteValue = inputStream.read();
                if (byteValue == 'd') {
                    byteValue = inputStream.read();
                    if (byteValue == '=') {
                        byteValue = inputStream.read();
                        if (byteValue == 34) {
                            byteValue = inputStream.read();
                            if (byteValue == 'i') {
                                byteValue = inputStream.read();
                                if (byteValue == 't') {
                                    byteValue = inputStream.read();
                                    if (byteValue == 'e') {
                                        byteValue = inputStream.read();
                                        if (byteValue == 'm') {
                                            byteValue = inputStream.read();
                                            if (byteValue == '-') {
                                                byteValue = inputStream.read();
                                                if (byteValue == 's') {
                                                    byteValue = inputStream.read();
                                                    if (byteValue == 'e') {
                                                        byteValue = inputStream.read();
                                                        if (byteValue == 'c') {
                                                            byteValue = inputStream.read();
                                                            if (byteValue == 't') {
                                                                byteValue = inputStream.read();
                                                                if (byteValue == 'i') {
                                                                    byteValue = inputStream.read();
                                                                    if (byteValue == 'o') {
                                                                        byteValue = inputStream.read();
                                                                        if (byteValue == 'n') {
                                                                            RemoteTrack remoteTrack = null;
                                                                            // musicCount is counted over the whole call and is
                                                                            // not reset per section. All sections together
                                                                            // therefore examine at most 519940 bytes; the end of
                                                                            // the stream also ends this loop.
                                                                            while (byteValue > 0 && musicCount < 519940) {
                                                                                byteValue = inputStream.read();
                                                                                if (byteValue < 0) {
                                                                                    break;
                                                                                }
                                                                                musicCount ++;
                                                                                // A closing </ol> is matched and skipped; it does
                                                                                // not end the section scan.
                                                                                if (byteValue == '<') {
                                                                                    byteValue = inputStream.read();
                                                                                    if (byteValue == '/') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 'o') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == 'l') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == '>') {
                                                                                                    if (remoteTrack != null && remoteTrack.remoteLink) {
                                                                                                    }
                                                                                                    continue;
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // src=" starts a track only when there is none yet
                                                                                // or the current one has no image. Once a track has
                                                                                // an image, later src values are ignored, and new
                                                                                // tracks come from data-thumb instead. The value is
                                                                                // read to the next quote, at most 251 bytes, then
                                                                                // &amp; is undone and the prefix completed.
                                                                                if (byteValue == 's') {
                                                                                    byteValue = inputStream.read();
                                                                                    if (byteValue == 'r') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 'c') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == '=') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == 34) {
                                                                                                    if (remoteTrack == null || remoteTrack.imageUrl == null) {
                                                                                                        remoteTrack = new RemoteTrack(4);
                                                                                                        remoteTrack.imageUrl = checkImageUrlPreffix(replaceAmp(parseStringFromCustomStream(inputStream, (char) 34, 251)));
                                                                                                        isFoundNewContinuationData = true;
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                        continue;
                                                                                    } else if (byteValue == 't') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 'a') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == 'n') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == 'd') {
                                                                                                    byteValue = inputStream.read();
                                                                                                    if (byteValue == 'a') {
                                                                                                        byteValue = inputStream.read();
                                                                                                        if (byteValue == 'l') {
                                                                                                            byteValue = inputStream.read();
                                                                                                            if (byteValue == 'o') {
                                                                                                                byteValue = inputStream.read();
                                                                                                                if (byteValue == 'n') {
                                                                                                                    byteValue = inputStream.read();
                                                                                                                    if (byteValue == 'e') {
                                                                                                                        byteValue = inputStream.read();
                                                                                                                        if (byteValue == '-') {
                                                                                                                            byteValue = inputStream.read();
                                                                                                                            if (byteValue == 'y') {
                                                                                                                                byteValue = inputStream.read();
                                                                                                                                if (byteValue == 'p') {
                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                    if (byteValue == 'c') {
                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                        if (byteValue == '-') {
                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                            if (byteValue == 'b') {
                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                if (byteValue == 'a') {
                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                    if (byteValue == 'd') {
                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                        if (byteValue == 'g') {
                                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                                            if (byteValue == 'e') {
                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                if (byteValue == '-') {
                                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                                    if (byteValue == 'r') {
                                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                                        if (byteValue == 'e') {
                                                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                                                            if (byteValue == 'n') {
                                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                                if (byteValue == 'd') {
                                                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                                                    if (byteValue == 'e') {
                                                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                                                        if (byteValue == 'r') {
                                                                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                                                                            if (byteValue == 'e') {
                                                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                                                if (byteValue == 'r') {
                                                                                                                                                                                                    // Removal also works on a track that is already in
                                                                                                                                                                                                    // the list; a track not yet added is simply not
                                                                                                                                                                                                    // found.
                                                                                                                                                                                                    if (remoteTrack != null) {
                                                                                                                                                                                                        listHolder.remove(remoteTrack);
                                                                                                                                                                                                    }
                                                                                                                                                                                                    continue;
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                                continue;
                                                                                                                            }
                                                                                                                            if (byteValue == 'c') {
                                                                                                                                byteValue = inputStream.read();
                                                                                                                                if (byteValue == 'o') {
                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                    if (byteValue == 'l') {
                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                        if (byteValue == 'l') {
                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                            if (byteValue == 'e') {
                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                if (byteValue == 'c') {
                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                    if (byteValue == 't') {
                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                        if (byteValue == 'i') {
                                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                                            if (byteValue == 'o') {
                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                if (byteValue == 'n') {
                                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                                    if (byteValue == '-') {
                                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                                        if (byteValue == 'r') {
                                                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                                                            if (byteValue == 'e') {
                                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                                if (byteValue == 'd') {
                                                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                                                    if (byteValue == '-') {
                                                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                                                        if (byteValue == 'b') {
                                                                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                                                                            if (byteValue == 'a') {
                                                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                                                if (byteValue == 'd') {
                                                                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                                                                    if (byteValue == 'g') {
                                                                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                                                                        if (byteValue == 'e') {
                                                                                                                                                                                                            if (remoteTrack != null) {
                                                                                                                                                                                                                listHolder.remove(remoteTrack);
                                                                                                                                                                                                            }
                                                                                                                                                                                                            continue;
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    // Any s that did not complete src=" or a badge
                                                                                    // marker ends this pass.
                                                                                    continue;
                                                                                }
                                                                                // true"> begins a duration text for a track that has
                                                                                // an image but no duration yet. The text is read to
                                                                                // the next '<', at most 13 bytes. "3:45" gives 225,
                                                                                // stored as 225000 ms. "LIVE" has no separators, so
                                                                                // durationToInt returns VIDEO_TO_BIG and the track
                                                                                // is marked remoteLink instead.
                                                                                if (byteValue == 't') {
                                                                                    byteValue = inputStream.read();
                                                                                    if (byteValue == 'r') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 'u') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == 'e') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == '\"') {
                                                                                                    byteValue = inputStream.read();
                                                                                                    if (byteValue == '>' && remoteTrack != null) {
                                                                                                        if (remoteTrack.imageUrl != null) {
                                                                                                            if (remoteTrack.duration <= 0) {
                                                                                                                int duration = durationToInt(parseStringFromCustomStream(inputStream, (char) '<', 13));
                                                                                                                // duration > -2 holds for every value durationToInt
                                                                                                                // can return except VIDEO_TO_BIG itself.
                                                                                                                if (duration > VIDEO_TO_BIG) {
                                                                                                                    remoteTrack.duration = duration * 1000;
                                                                                                                } else {
                                                                                                                    remoteTrack.remoteLink = true;
                                                                                                                }
                                                                                                                continue;
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    // After the t, "itle=\"" names the track, but only
                                                                                    // when it already has a path and its name is still
                                                                                    // the Entity.NO_NAME object, compared by reference.
                                                                                    // The text after the next '>' up to '<', at most 111
                                                                                    // bytes, is HTML-decoded.
                                                                                    if (byteValue == 'i') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 't') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == 'l') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == 'e') {
                                                                                                    byteValue = inputStream.read();
                                                                                                    if (byteValue == '=') {
                                                                                                        byteValue = inputStream.read();
                                                                                                        if (byteValue == 34) {
                                                                                                            if (remoteTrack != null) {
                                                                                                                if (remoteTrack.getPath() != null && remoteTrack.getName() == Entity.NO_NAME) {
                                                                                                                    do {
                                                                                                                        byteValue = inputStream.read();
                                                                                                                    } while (byteValue != '>');
                                                                                                                    String name = parseStringFromCustomStream(inputStream, (char) '<', 111);
                                                                                                                    remoteTrack.setName(fromHtml(name));
                                                                                                                    continue;
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                    continue;
                                                                                }
                                                                                // href=" sets the path of a track that has an image
                                                                                // but no path yet. The value is read to the next
                                                                                // quote, at most 112 bytes, and prefixed with the
                                                                                // host. The track is added only if the path has no
                                                                                // "list=", a duration is set, it is not a GOOGLE_ADS
                                                                                // link and it contains "=". An ad link clears the
                                                                                // path so a later href can fill it.
                                                                                if (byteValue == 'h') {
                                                                                    byteValue = inputStream.read();
                                                                                    if (byteValue == 'r') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 'e') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == 'f') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == '=') {
                                                                                                    byteValue = inputStream.read();
                                                                                                    if (byteValue == 34) {
                                                                                                        if (remoteTrack != null && remoteTrack.imageUrl != null && remoteTrack.getPath() == null) {
                                                                                                            remoteTrack.___setPath(SecureConstants.getInstance().YOUTUBE_HOST + parseStringFromCustomStream(inputStream, (char) 34, 112));
                                                                                                            // A link seen before the duration text fails the
                                                                                                            // duration > 0 test and marks the track remoteLink.
                                                                                                            // Because its path is now set, a later href is not
                                                                                                            // considered for it.
                                                                                                            if (!remoteTrack.getPath().contains("list=") && remoteTrack.duration > 0) {
                                                                                                                if(!remoteTrack.getPath().contains(SecureConstants.getInstance().GOOGLE_ADS)) {
                                                                                                                    if (remoteTrack.getPath().contains("=")) {
                                                                                                                        // A path containing YT_SOURCE_URL_ERROR is still
                                                                                                                        // added, but it is counted and marked remoteLink;
                                                                                                                        // the count is reported after the scan.
                                                                                                                        if(remoteTrack.getPath().contains(SecureConstants.getInstance().YT_SOURCE_URL_ERROR)){
                                                                                                                            failedSourceUrlsCounter++;
                                                                                                                            remoteTrack.remoteLink = true;
                                                                                                                        }
                                                                                                                        // The id is the text between the first and second
                                                                                                                        // "=", so "/watch?v=abc" gives "abc". The track gets
                                                                                                                        // id type -3 and downloadStatus 5 before it is
                                                                                                                        // added.
                                                                                                                        remoteTrack.setId(-3, remoteTrack.getPath().split("=")[1]);
                                                                                                                        remoteTrack.downloadStatus = 5;
                                                                                                                        listHolder.add(remoteTrack);
                                                                                                                    } else {
                                                                                                                        remoteTrack.remoteLink = true;
                                                                                                                    }
                                                                                                                }else {
                                                                                                                    remoteTrack.___setPath(null);
                                                                                                                }
                                                                                                            } else {
                                                                                                                remoteTrack.remoteLink = true;
                                                                                                            }
                                                                                                            continue;
                                                                                                        } else {
                                                                                                            continue;
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // data-redirect-url=" ends this section's scan. The
                                                                                // loop then looks for the next href=" and stores the
                                                                                // host plus its value, at most 350 bytes, as
                                                                                // nextPageUrl.
                                                                                if (byteValue == 'd') {
                                                                                    byteValue = inputStream.read();
                                                                                    if (byteValue == 'a') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 't') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == 'a') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == '-') {
                                                                                                    byteValue = inputStream.read();
                                                                                                    if (byteValue == 'r') {
                                                                                                        byteValue = inputStream.read();
                                                                                                        if (byteValue == 'e') {
                                                                                                            byteValue = inputStream.read();
                                                                                                            if (byteValue == 'd') {
                                                                                                                byteValue = inputStream.read();
                                                                                                                if (byteValue == 'i') {
                                                                                                                    byteValue = inputStream.read();
                                                                                                                    if (byteValue == 'r') {
                                                                                                                        byteValue = inputStream.read();
                                                                                                                        if (byteValue == 'e') {
                                                                                                                            byteValue = inputStream.read();
                                                                                                                            if (byteValue == 'c') {
                                                                                                                                byteValue = inputStream.read();
                                                                                                                                if (byteValue == 't') {
                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                    if (byteValue == '-') {
                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                        if (byteValue == 'u') {
                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                            if (byteValue == 'r') {
                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                if (byteValue == 'l') {
                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                    if (byteValue == '=') {
                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                        if (byteValue == 34) {
                                                                                                                                                            int counter = 0;
                                                                                                                                                            // look for the next href after the redirect url
                                                                                                                                                            while (counter < 530012) {
                                                                                                                                                                counter++;
                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                if (byteValue == 'h') {
                                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                                    if (byteValue == 'r') {
                                                                                                                                                                        byteValue = inputStream.read();
                                                                                                                                                                        if (byteValue == 'e') {
                                                                                                                                                                            byteValue = inputStream.read();
                                                                                                                                                                            if (byteValue == 'f') {
                                                                                                                                                                                byteValue = inputStream.read();
                                                                                                                                                                                if (byteValue == '=') {
                                                                                                                                                                                    byteValue = inputStream.read();
                                                                                                                                                                                    if (byteValue == 34) {
                                                                                                                                                                                        String str = parseStringFromCustomStream(inputStream, (char) 34, 350);
                                                                                                                                                                                        nextPageUrl = SecureConstants.getInstance().YOUTUBE_HOST + str;
                                                                                                                                                                                        break;
                                                                                                                                                                                    }
                                                                                                                                                                                } else {
                                                                                                                                                                                    continue;
                                                                                                                                                                                }
                                                                                                                                                                            } else {
                                                                                                                                                                                continue;
                                                                                                                                                                            }
                                                                                                                                                                        } else {
                                                                                                                                                                            continue;
                                                                                                                                                                        }
                                                                                                                                                                    } else {
                                                                                                                                                                        continue;
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                            // Leaves the section scan whether or not an href was
                                                                                                                                                            // found. The outer loop then resumes from the
                                                                                                                                                            // current position.
                                                                                                                                                            break;
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                        continue;
                                                                                                    }
                                                                                                    // data-thumb=" starts a new track when the value, at
                                                                                                    // most 351 bytes, contains the JPG marker. Any other
                                                                                                    // thumbnail leaves the current track in place.
                                                                                                    if (byteValue == 't') {
                                                                                                        byteValue = inputStream.read();
                                                                                                        if (byteValue == 'h') {
                                                                                                            byteValue = inputStream.read();
                                                                                                            if (byteValue == 'u') {
                                                                                                                byteValue = inputStream.read();
                                                                                                                if (byteValue == 'm') {
                                                                                                                    byteValue = inputStream.read();
                                                                                                                    if (byteValue == 'b') {
                                                                                                                        byteValue = inputStream.read();
                                                                                                                        if (byteValue == '=') {
                                                                                                                            byteValue = inputStream.read();
                                                                                                                            if (byteValue == 34) {
                                                                                                                                String imgUrl = parseStringFromCustomStream(inputStream, (char) 34, 351);
                                                                                                                                if (imgUrl.contains(serverConstants.JPG)) {
                                                                                                                                    remoteTrack = new RemoteTrack(4);
                                                                                                                                    remoteTrack.imageUrl = checkImageUrlPreffix(replaceAmp(imgUrl));
                                                                                                                                    isFoundNewContinuationData = true;
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }

                                                                            }
                                                                            // The section scan has ended, so control returns to
                                                                            // the outer loop; a later item-section marker starts
                                                                            // another scan.
                                                                            continue;
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Marker window["ytInitialData"] = (spaces are 32). The rest of the body is parsed as
            // one JSON object, the same way parseMusicWithNewApi parses a first page. The method
            // then returns true whether the JSON parsed or not.
            if (byteValue == 'w') {
                byteValue = inputStream.read();
                if (byteValue == 'i') {
                    byteValue = inputStream.read();
                    if (byteValue == 'n') {
                        byteValue = inputStream.read();
                        if (byteValue == 'd') {
                            byteValue = inputStream.read();
                            if (byteValue == 'o') {
                                byteValue = inputStream.read();
                                if (byteValue == 'w') {
                                    byteValue = inputStream.read();
                                    if (byteValue == '[') {
                                        byteValue = inputStream.read();
                                        if (byteValue == 34) {
                                            byteValue = inputStream.read();
                                            if (byteValue == 'y') {
                                                byteValue = inputStream.read();
                                                if (byteValue == 't') {
                                                    byteValue = inputStream.read();
                                                    if (byteValue == 'I') {
                                                        byteValue = inputStream.read();
                                                        if (byteValue == 'n') {
                                                            byteValue = inputStream.read();
                                                            if (byteValue == 'i') {
                                                                byteValue = inputStream.read();
                                                                if (byteValue == 't') {
                                                                    byteValue = inputStream.read();
                                                                    if (byteValue == 'i') {
                                                                        byteValue = inputStream.read();
                                                                        if (byteValue == 'a') {
                                                                            byteValue = inputStream.read();
                                                                            if (byteValue == 'l') {
                                                                                byteValue = inputStream.read();
                                                                                if (byteValue == 'D') {
                                                                                    byteValue = inputStream.read();
                                                                                    if (byteValue == 'a') {
                                                                                        byteValue = inputStream.read();
                                                                                        if (byteValue == 't') {
                                                                                            byteValue = inputStream.read();
                                                                                            if (byteValue == 'a') {
                                                                                                byteValue = inputStream.read();
                                                                                                if (byteValue == 34) {
                                                                                                    byteValue = inputStream.read();
                                                                                                    if (byteValue == ']') {
                                                                                                        byteValue = inputStream.read();
                                                                                                        if (byteValue == 32) {
                                                                                                            byteValue = inputStream.read();
                                                                                                            if (byteValue == '=') {
                                                                                                                byteValue = inputStream.read();
                                                                                                                if (byteValue == 32) {
                                                                                                                    Utils.logForDebug(LOG_TAG, "NEW ALG IN WEB!!!!!!!!!!!!");
                                                                                                                    debugger.append("NAW: ");
                                                                                                                    // Because the body was joined into one line, this
                                                                                                                    // readLine returns everything after the marker. A
                                                                                                                    // trailing semicolon is dropped before parsing.
                                                                                                                    String str = new BufferedReader(new InputStreamReader(inputStream)).readLine();
                                                                                                                    if (str.endsWith(";")) {
                                                                                                                        str = str.substring(0, str.length() - 1);
                                                                                                                    }
                                                                                                                    try {
                                                                                                                        JSONArray jsonArray = new JSONObject(str).getJSONObject(serverConstants.JSON_CONTENTS).getJSONObject(serverConstants.JSON_TWO_COLUMN_SEARCH_RESULTS_RENDERER).getJSONObject(serverConstants.JSON_PRIMARY_CONTENTS).
                                                                                                                                getJSONObject(serverConstants.JSON_SECTION_LIST_RENDERER).getJSONArray(serverConstants.JSON_CONTENTS);
                                                                                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                                                                                            JSONObject jo = jsonArray.getJSONObject(i);
                                                                                                                            if (!jo.isNull(serverConstants.JSON_ITEM_SECTION_RENDERER)) {
                                                                                                                                parseContentsArray(jo.getJSONObject(serverConstants.JSON_ITEM_SECTION_RENDERER).getJSONArray(serverConstants.JSON_CONTENTS), listHolder);
                                                                                                                                try {
                                                                                                                                    // Continuations are optional; when they are absent,
                                                                                                                                    // only a "010" note is added. The link is composed
                                                                                                                                    // exactly as in parseMusicWithNewApi.
                                                                                                                                    JSONArray continuations = jo.getJSONObject(serverConstants.JSON_ITEM_SECTION_RENDERER).getJSONArray(serverConstants.JSON_CONTINUATIONS);
                                                                                                                                    if (continuations.length() > 0) {
                                                                                                                                        JSONObject nextContJs = continuations.getJSONObject(0).getJSONObject(serverConstants.JSON_NEXT_CONTINUATION_DATA);
                                                                                                                                        String nextContId = nextContJs.getString(serverConstants.JSON_CONTINUATION);
                                                                                                                                        String ct = nextContJs.getString(serverConstants.JSON_CLICK_TRACKING_PARAMS);
                                                                                                                                        nextPageUrl = SecureConstants.getInstance().YOUTUBE_HOST
                                                                                                                                                + serverConstants.RESULTS_SRCH_QUERY + lastSearchTag + SecureConstants.getInstance().YT_SUFFIX +
                                                                                                                                                SecureConstants.getInstance().YT_CTOKEN +
                                                                                                                                                nextContId + SecureConstants.getInstance().YT_CONTINUATION + nextContId + SecureConstants.getInstance().YT_ITCT + ct;
                                                                                                                                        Utils.logForDebug(LOG_TAG, "con " + continuations);
                                                                                                                                    }
                                                                                                                                } catch (Exception r) {
                                                                                                                                    debugger.append("010").append(r.getMessage()).append("|").append(r.getClass().getSimpleName());
                                                                                                                                    Utils.printStackTraceOnlyForDebug(r);
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    } catch (Exception ex) {
                                                                                                                        debugger.append("011").append(ex.getMessage()).append("|").append(ex.getClass().getSimpleName());
                                                                                                                        ex.printStackTrace();
                                                                                                                    }
                                                                                                                    return true;
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // Marker window.ytcfg.set( : up to 100 bytes before ')' are
                                    // searched for the client markers. They set the static name
                                    // (one character) and version (16 characters) the same way as
                                    // the first request. A marker too near the end of those bytes
                                    // makes substring throw out of this method.
                                    if (byteValue == '.') {
                                        byteValue = inputStream.read();
                                        if (byteValue == 'y') {
                                            byteValue = inputStream.read();
                                            if (byteValue == 't') {
                                                byteValue = inputStream.read();
                                                if (byteValue == 'c') {
                                                    byteValue = inputStream.read();
                                                    if (byteValue == 'f') {
                                                        byteValue = inputStream.read();
                                                        if (byteValue == 'g') {
                                                            byteValue = inputStream.read();
                                                            if (byteValue == '.') {
                                                                byteValue = inputStream.read();
                                                                if (byteValue == 's') {
                                                                    byteValue = inputStream.read();
                                                                    if (byteValue == 'e') {
                                                                        byteValue = inputStream.read();
                                                                        if (byteValue == 't') {
                                                                            byteValue = inputStream.read();
                                                                            if (byteValue == '(') {
                                                                                debugger.append("011aa ");
                                                                                String str2 = parseStringFromCustomStream(inputStream,(char) ')', 100);
                                                                                Utils.logForDebug(LOG_TAG, "config " + str2);
                                                                                if(str2.contains(serverConstants.XML_CLIENT_NAME)&&str2.contains(serverConstants.XML_CLIENT_VERSION)){
                                                                                    int nameBeigIndex = str2.indexOf(serverConstants.XML_CLIENT_NAME)+serverConstants.XML_CLIENT_NAME.length();
                                                                                    int versionBeginIndex = str2.indexOf(serverConstants.XML_CLIENT_VERSION)+serverConstants.XML_CLIENT_VERSION.length();
                                                                                    YTS.clientName = str2.substring(nameBeigIndex,nameBeigIndex+serverConstants.XML_CLIENT_NAME_LENGTH);
                                                                                    YTS.clientVersion = str2.substring(versionBeginIndex,versionBeginIndex+serverConstants.XML_CLIENT_VERSION_LENGTH);
                                                                                }
                                                                                Utils.logForDebug(LOG_TAG,">>> "+clientVersion);
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    continue;
                                }
                            }
                        }
                    }
                }
            }
            // Marker XSRF_TOKEN":" stores the quoted value, at most 300 bytes, as
            // continuationToken for the next page. Every partial match ends the pass with
            // continue, so the breaking byte is not tested again.
            if(byteValue=='X') {
                byteValue = inputStream.read();
                if(byteValue=='S') {
                    byteValue = inputStream.read();
                    if (byteValue == 'R') {
                        byteValue = inputStream.read();
                        if (byteValue == 'F') {
                            byteValue = inputStream.read();
                            if (byteValue == '_') {
                                byteValue = inputStream.read();
                                if (byteValue == 'T') {
                                    byteValue = inputStream.read();
                                    if (byteValue == 'O') {
                                        byteValue = inputStream.read();
                                        if (byteValue == 'K') {
                                            byteValue = inputStream.read();
                                            if (byteValue == 'E') {
                                                byteValue = inputStream.read();
                                                if (byteValue == 'N') {
                                                    byteValue = inputStream.read();
                                                    if (byteValue == '\"') {
                                                        byteValue = inputStream.read();
                                                        if (byteValue == ':') {
                                                            byteValue = inputStream.read();
                                                            if (byteValue == '\"') {
                                                                debugger.append("011bb");
                                                                continuationToken = parseStringFromCustomStream(inputStream, (char) '"', 300);
                                                            }
                                                            continue;
                                                        }
                                                        continue;
                                                    }
                                                    continue;
                                                }
                                                continue;
                                            }
                                            continue;
                                        }
                                        continue;
                                    }
                                    continue;
                                }
                                continue;
                            }
                            continue;
                        }
                        continue;
                    }
                    continue;
                }
                continue;
            }

        }
        // A report goes out on every call while the counter is non-zero. Since the counter
        // persists, later calls keep reporting it.
        if(failedSourceUrlsCounter>0){
            debugger.append("0111cc");
            DebugInfoSender debugInfoSender = new DebugInfoSender();
            debugInfoSender.sendDebugMessage(50,"failed urls "+failedSourceUrlsCounter+"   list size "+listHolder.size()+"   srequest "+lastSearchTag+"   UA ");
        }

        // True once any track was started from a thumbnail. The ytInitialData path returns true
        // earlier.
        return isFoundNewContinuationData;
    }

    /**
     * Resolves a playable link for track by trying helpers in turn. The order comes from the
     * digits of requestedMode when it is positive, else from the stored mode, else 1 to 4. A
     * helper that failed within its wait time is skipped. The first link that passes checkLink is
     * recorded in YT_HELPER. The result is the last error string; on success it is whatever the
     * winning performRequest returned.
     */
    @Override
    public String updateTrackTags(Track track, int requestedMode) {
        DebugInfoSender debugInfoSender = new DebugInfoSender();
        // The cast requires a RemoteTrack; any other Track subtype throws ClassCastException.
        RemoteTrack remoteTrack = (RemoteTrack)track;
        final RingtoneApplication application = RingtoneApplication.getApplicationInstance();
        application.getCurrentActivity();
        int[] helperTags;
        int youtubeMode = WebPreferences.getInstance().getYoutubeMode();
        // A positive requestedMode replaces the stored mode entirely; the two are never combined.
        if (requestedMode > 0) youtubeMode = requestedMode;
        // Each decimal digit becomes one tag: mode 832 gives [8, 3, 2], tried in that order. A 0
        // digit falls to the default branch of getHelper.
        if(youtubeMode>0){
            helperTags = new int[String.valueOf(youtubeMode).length()];
            for(int i=0;i<String.valueOf(youtubeMode).length();i++){
                helperTags[i] = Integer.parseInt(String.valueOf(String.valueOf(youtubeMode).charAt(i)));
            }
        }else {

            // A zero or negative mode falls back to tags 1, 2, 3 and 4.
            helperTags = new int[4];
            for (int i = 0; i < helperTags.length; i++) {
                helperTags[i] = i + 1;
            }
        }
        Utils.logForDebug(LOG_TAG, "helpers " + Arrays.toString(helperTags));
        final StringBuilder debugMessage = new StringBuilder();
        int helperTag;
        // This local hides the inherited errorMessage field, so this method never changes the
        // field; the local is only returned.
        String errorMessage = null;
        int index = 0;
        boolean exception;
        for (;index < helperTags.length; index++) {
            helperTag = helperTags[index];
            helper = getHelper(helperTag);
            Utils.logForDebug(LOG_TAG, "TAG " + helper.getId());
            // Failure times are stored from System.currentTimeMillis(), so the difference is in
            // milliseconds. Example: failure at 1000, wait 60000, now 30000 gives 29000 < 60000,
            // so the helper is skipped with a note. If every helper is skipped, nothing is
            // requested and null is returned.
            long ytFailureTime = (long)WebPreferences.getInstance().getYtHelperFailureTime(helper.getId());
            long curTime = System.currentTimeMillis();
            long resultTime = curTime - ytFailureTime;
            long helperWaitTimeInCaseOfFailure = helper.getWaitTimeInCaseOfFailure();
            if (resultTime < helperWaitTimeInCaseOfFailure) {
                if (debugMessage.length() > 0) {
                    debugMessage.append("\n");
                    debugMessage.append("****");
                    debugMessage.append("\n");
                }
                debugMessage.append(((YoutubeHelper)helper).ID).append(" : ").append(serverConstants.HELPER_IS_NOT_WORKING_TEMPORARILY);
            } else {
                // The online check runs before each helper's request, not just once, so going
                // offline mid-loop stops the search.
                if(!application.isOnline()) return application.getCustomString(R.string.nooonecn_cnti);
                errorMessage = helper.performRequest(remoteTrack,lastSearchTag);
                // getDirectUri is the success signal; the error string is only examined when no
                // URI was set.
                if(remoteTrack.getDirectUri()==null) {
                    exception = false;
                    try {
                        if (errorMessage != null) {
                            // These checks use ==, so they match only when the helper returns the
                            // exact String object from the ServerConstants it got in getHelper. An
                            // equal but separate string falls to the last else.
                            if (errorMessage == serverConstants.UNKNOWN_HOST_EXCEPTION) {
                                return application.getCustomString(R.string.nooonecn_cnti);
                            } else if (errorMessage == serverConstants.FORCE_ABORT) {
                                Utils.logForDebug(LOG_TAG,"REQUEST INTERUPTED");
                                return SecureConstants.getInstance().REQUEST_INTERRUPTED;
                            } else if (errorMessage == serverConstants.HELPER_IS_NOT_WORKING_TEMPORARILY) {
                                // Records this helper as failed now, so later calls skip it until
                                // its wait time has passed.
                                WebPreferences.getInstance().addFailedYtHelper(helper.getId(), System.currentTimeMillis());
                                if (debugMessage.length() > 0) {
                                    debugMessage.append("\n");
                                    debugMessage.append("****");
                                    debugMessage.append("\n");
                                }
                                debugMessage.append(((YoutubeHelper) helper).getDebugMessage());
                                debugMessage.append(" ").append(serverConstants.HELPER_IS_NOT_WORKING_TEMPORARILY);
                            } else if (errorMessage == serverConstants.VIDEO_RESTRICTED) {
                                exception = true;
                                // After a restriction from helper 8, a following tag 1 is skipped
                                // too. With [8, 1, 3], the search goes from 8 straight to 3,
                                // because both this index++ and the loop's increment apply.
                                if (helper.getId() == 8 && index < helperTags.length - 1 && helperTags[index + 1] == 1)
                                    index++;
                                debugMessage.append(helper.getDebugMessage());
                                debugMessage.append(" ").append(serverConstants.VIDEO_RESTRICTED);
                            } else if (errorMessage == serverConstants.VIDEO_UNPLAYABLE) {
                                Utils.logForDebug(LOG_TAG, "UNNNPPPLL");
                                debugMessage.append(helper.getDebugMessage());
                                debugMessage.append(" ").append(serverConstants.VIDEO_UNPLAYABLE);
                                // An unplayable video ends the search at once; later helpers are
                                // not tried.
                                return application.getCustomString(R.string.rrero);
                            } else {
                                // a timeout is not reported as a helper failure
                                exception = !errorMessage.contains(serverConstants.TIME_OUT_EXCEPTION);
                                if (debugMessage.length() > 0) {
                                    debugMessage.append("\n");
                                    debugMessage.append("****");
                                    debugMessage.append("\n");
                                }
                                debugMessage.append(helper.getDebugMessage());
                                Utils.logForDebug(LOG_TAG, debugMessage + "");
                                errorMessage = application.getCustomString(R.string.rrero);
                            }
                        } else {
                            // A null error with no URI still counts as a failure and yields the
                            // generic error text.
                            exception = true;
                            if (debugMessage.length() > 0) {
                                debugMessage.append("\n");
                                debugMessage.append("****");
                                debugMessage.append("\n");
                            }
                            debugMessage.append(helper.getDebugMessage());
                            errorMessage = application.getCustomString(R.string.rrero);
                        }
                    } finally {
                        // finally also runs when a branch above returns, but those branches leave
                        // exception false. Reports are therefore sent only for restricted,
                        // other-error and null-error results, and only when the helper's id is 8.
                        if (exception && helper.getId() == 8) {
                            debugInfoSender.sendDebugMessage(202, debugMessage.toString());
                        }
                        if (exception && helper.getId() == 8) {
                            debugInfoSender.sendRequestFailed(true);
                        }
                    }
                }else {
                    // A URI is kept only if the helper's own checkLink accepts it. Otherwise
                    // directLink is cleared, a report is sent, and the next helper is tried.
                    if (helper.checkLink(remoteTrack)) {
                        remoteTrack.YT_HELPER = helper.getId();
                        debugInfoSender.sendRequestCompleted(remoteTrack.YT_HELPER == 8);
                        Utils.logForDebug(LOG_TAG, helper.getDebugMessage() + "");
                        break;
                    }else {
                        if (debugMessage.length() > 0) {
                            debugMessage.append("\n");
                            debugMessage.append("****");
                            debugMessage.append("\n");
                        }
                        debugMessage.append(helper.getDebugMessage()).append(" uri fail: ").append(remoteTrack.getDirectUri());
                        debugInfoSender.sendDebugMessage(51, debugMessage + " ::::: uri : " + remoteTrack.getDirectUri() + "   ::   " + remoteTrack.getPath());
                        if(helper.getId()==8) debugInfoSender.sendRequestFailed(true);
                        remoteTrack.directLink = null;
                    }
                }
            }
        }
        Utils.logForDebug(LOG_TAG,"deb "+debugMessage);
        // No directLink after the loop means every helper failed or was skipped; the collected
        // notes go out as report 209. Otherwise they go out as report 102 when any were collected.
        if(remoteTrack.directLink==null){
            debugInfoSender.sendDebugMessage(209,debugMessage.toString());
            Utils.logForDebug(LOG_TAG,"  "+debugMessage);
        }else {
            if(debugMessage.length()>0) debugInfoSender.sendDebugMessage(102,debugMessage.toString());
        }
        return errorMessage;
}
    /**
     * Maps one tag digit to a new helper sharing serverConstants. Tags 2, 3, 4, 5 and 8 have their
     * own classes. Every other value, including 0, 1, 6, 7 and 9, gets LocalhostYTConverter. A new
     * instance is created on each call.
     */
    private YoutubeHelper getHelper(int tag) {
        YoutubeHelper helper;
        switch (tag){
            case 4:
                helper = new Mp3YoutubeDownload(serverConstants);
                break;
            case 2:
                helper = new OnlineVideoConverter(serverConstants);
                break;
            case 3:
                helper = new SaveFromNet(serverConstants);
                break;
            case 5:
                helper = new KeepVidPro(serverConstants);
                break;
            case 8:
                helper = new JsonYTApi(serverConstants);
                break;
            default:
                helper = new LocalhostYTConverter(serverConstants);
        }
        return helper;
    }

    /**
     * Forwards to the helper last chosen by updateTrackTags, and does nothing before any has been
     * chosen. The search requests in getTrackList are not cancelled through this.
     */
    @Override
    public void cancelRequest() {
        if(helper!=null) helper.cancelRequest();
    }

    /**
     * Makes relative image URLs absolute; values already starting with the HTTP constant pass
     * unchanged. "//" is tested before PATH_DELIMITER and gets HTTPS plus a decoded prefix, while
     * PATH_DELIMITER values get the host. Anything else is returned as it is, and null throws.
     */
    private String checkImageUrlPreffix(String imageUrl) {
        if(!imageUrl.startsWith(SecureConstants.getInstance().HTTP)){
            if(imageUrl.startsWith("//")){
                imageUrl = SecureConstants.getInstance().HTTPS+ ErrorReporter.getInstance().decodeString("95VD793cTJAVadVEDxgUadBVOA0Rcl0XUxFVDNQXY9wTep1W")+imageUrl;
            }else if(imageUrl.startsWith(SecureConstants.getInstance().PATH_DELIMITER)){
                imageUrl = SecureConstants.getInstance().YOUTUBE_HOST+imageUrl;
            }
        }
        return imageUrl;
    }

    /**
     * Converts "h:m:s" or "m:s" text to seconds; text without a colon is split on dots instead.
     * "1:02:03" gives 3723, "3:45" gives 225 and "3.45" gives 225. Any other part count gives
     * VIDEO_TO_BIG. Non-numeric parts throw NumberFormatException to the caller.
     */
    private int durationToInt(String duration) {
        String[] durationArr = null;
        if(duration.contains(":")){
            durationArr = duration.split(":");
        }else {
            durationArr = duration.split("\\.");
        }
        int duratoinSec = VIDEO_TO_BIG;
        if(durationArr.length == 3){
            duratoinSec = Integer.parseInt(durationArr[0])*3600+Integer.parseInt(durationArr[1])*60+Integer.parseInt(durationArr[2]);
        }else if(durationArr.length == 2){
            duratoinSec = Integer.parseInt(durationArr[0])*60+Integer.parseInt(durationArr[1]);
        }
        return duratoinSec;
    }

    /**
     * Server id 4, the same value passed as the first argument when tracks are created in this
     * class.
     */
    @Override
    public int getId() {
        return 4;
    }

    @Override
    public boolean hasSearchProperties() {
        return false;
    }

    @Override
    public boolean supportPlayerSeek() {
        return true;
    }

    /**
     * Reads bytes up to endSimbol or up to width bytes and decodes them as UTF-8. The terminator
     * is consumed but not included. When width is reached first, the next byte is left unread. End
     * of stream returns null and drops what was read. Example: for abc"def with '"' and width 251
     * it returns "abc" with d next; with width 2 it returns "ab" with c next.
     */
    @Override
    protected String parseStringFromCustomStream(InputStream inputStream, char endSimbol, int width) throws IOException {
        int byteValue = 0;
        byte[] buffer = new byte[width];
        int size = 0;
        while (true) {
            int read = inputStream.read();
            // read() returns 0 to 255 or -1 and is compared with the char's code. Callers here
            // pass ASCII terminators, and width cuts by bytes, not characters.
            if (read == endSimbol) {
                break;
            } else if (read == -1) {
                return null;
            } else {
                buffer[byteValue] = (byte) read;
                byteValue++;
                if (byteValue == width) {
                    break;
                }
            }
        }
        // Copies only the filled part of the buffer, so the string carries no trailing zero bytes.
        byte[] result = new byte[byteValue];
        while (size < byteValue) {
            result[size] = buffer[size];
            size++;
        }
        return new String(result, "UTF-8");
    }

    /**
     * Undoes only the HTML escape of ampersands: "a&amp;b&amp;c" gives "a&b&c". The pattern has no
     * regex metacharacters, so replaceAll acts literally. Null throws.
     */
    private String replaceAmp(String url) {
        if (url.contains("&amp;")) {
            return url.replaceAll("&amp;","&");
        }
        return url;
    }

    /**
     * Copies a stream byte by byte to outputfileZZ in the public Downloads directory, replacing
     * any earlier file. It returns that File even if writing failed.
     */
    protected File writeDebugToFile(InputStream originStream) {
        File file = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS);
        file.mkdirs();
        File outputFile = new File(file.getAbsolutePath(), "outputfileZZ");
        FileOutputStream fileInputStream = null;
        int byteRed;
        try {
            fileInputStream  = new FileOutputStream(outputFile,false);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
                // The read happens before the null test. If the file could not be opened, one byte
                // is consumed and nothing is written.
                while ((byteRed = originStream.read())!=-1 && fileInputStream!=null){
                    fileInputStream.write(byteRed);
                }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The input stream is closed only when the output file was opened.
            if(fileInputStream !=null) {
                try {
                    fileInputStream.close();
                    originStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return outputFile;
    }

    /**
     * Installs an up-to-date security provider through Play services when it is available.
     */
    public void trustAllCertificates() {
        try {
            // Reflection lets this run without Play services on the classpath; a missing class or
            // a failing install is caught below and only printed. invoke is given the Class object
            // as its receiver, which Java ignores for a static method.
            Class c = Class.forName("com.google.android.gms.security.ProviderInstaller");
            c.getDeclaredMethod("installIfNeeded", Context.class)
                    .invoke(c, RingtoneApplication.getApplicationInstance());
            // A TLSv1.2 context initialised with nulls uses the default key managers, trust
            // managers and random source. Neither the context nor the engine is stored or set as
            // the default, and a failure is only printed.
            SSLContext instance = SSLContext.getInstance("TLSv1.2");
            instance.init(null, null, null);
            instance.createSSLEngine();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-static inner class holding the strings for requests, page markers and JSON keys. Each is
     * decoded through ErrorReporter.decodeString when an instance is built. Its public final error
     * strings are returned by helpers and compared by reference in updateTrackTags, which depends
     * on one shared instance per YTS.
     */
    public class ServerConstants{
        YoutubeUserAgents ua = new YoutubeUserAgents();
        String WRONG_PLACE = ErrorReporter.getInstance().decodeString("75QD6JCdSN1VTZlED1AWbxEVUVBEclUXAkFUDJlWYlFGZ5QV");
        String TIMEOUT = ErrorReporter.getInstance().decodeString("+dVAtQCcQRQVOUwED1AWUZBVUdETclUDF4VBDJ1XCklFJsVU");
        String FAILED_TO_GET_STATUS_URL = ErrorReporter.getInstance().decodeString("8xgX0ZiJd91AeRQQDhABLwEVaJEEclkWHwgADVlWHsVGexwB");
        String FAILED_FINAL_REQUEST = ErrorReporter.getInstance().decodeString("+9VX1ZnJDEVWPgVQD5lVa9EVVJBRclkWFgFUDBVVQ5lFJoQU");
        String STATUS_URL = ErrorReporter.getInstance().decodeString("zpwD8FnfUJAUSVQFDpABLwEVcx0Ecl0XQlQBDFVXCI1SOolB");
        String NONE = ErrorReporter.getInstance().decodeString("ylgDpAndQVgUcRwQDpwAIwEVI0kQclkCH0FUDZQWA4VTZxFU");
        String URL = ErrorReporter.getInstance().decodeString("45VC7V3dE8FBeBFSD1AUcZBVO00Fcl0CUpQVDdVWE4lSfhlV");
        String FORMAT =ErrorReporter.getInstance().decodeString("zd1D7d3IW51UchlFD1FAOYBVfBkFcl0DUtAXD1VWXJlSZp1B");
        String QUALITY =ErrorReporter.getInstance().decodeString("y5lD/FiIBclUOEFRDt1VPwEVIIUQclEDCwVUDd1DXlFGbl1B");
        String MP3 = ErrorReporter.getInstance().decodeString("5lVD+F3fW9lAJIwQDBFBY9EVcdkRcl0WDwAXDRQWFwwTJcVU");
        String _1 = ErrorReporter.getInstance().decodeString("oYFD0JHcDEFASFVRDpgAJYBVexkRcl0VD8VBD1lXT51TOsFA");
        String JPG = ErrorReporter.getInstance().decodeString("61wD1ZXJXVAUZN1RDFFWP8EVY10Qcl0CW1AXDB1XFgATbxFA");
        String TES = ErrorReporter.getInstance().decodeString("p0QXuMiJX91VYJwQDhwUZdBVUJ0Ecl0DY9VBDB1CXlFHPswV");
        String RESULTS_SRCH_QUERY = ErrorReporter.getInstance().decodeString("5lgDvIXIUFlUKE1EDtVUV9EVIQEFclUXWhVXDNAWA8lGbpgV");
        String YOUTUBE_ACCEPT = SecureConstants.getInstance().TEXT_HTML + ErrorReporter.getInstance().decodeString("y5ACt4XdDMgASdwRD9AVIwEVJcETclEXFwlUDRlXFsFTY5wU");
        String YOUTUBE_LANG = ErrorReporter.getInstance().decodeString("p4QX4ZSdXF1VclVSDt1BJcBVadUTclEWEgVXDdgXVJFSVlQB");
        String YOUTUBE_CLIENT_NAME = ErrorReporter.getInstance().decodeString("45gCtQXcUJAVdJQEDllVIwEVVJUEclUDWlFUDx1CD8wGU91U");
        String YOUTUBE_CLIENT_VERSION = ErrorReporter.getInstance().decodeString("+5FC1RScAQAWOAFFDlVBcZBVVFBTclUDWpVUDdgXZxQGcxwW");
        String XML_CLIENT_NAME = ErrorReporter.getInstance().decodeString("6x1C1RHJBIgVbNgEDxFBbdBVeZUQcl0VWZlUDRQWDklHclgB");
        String XML_CLIENT_VERSION = ErrorReporter.getInstance().decodeString("61lD09nfSFAWZJARDhQWVZBVbVUQclUWQlAADBFWSlVGJ8FU");
        /**
         * Fixed widths of the values after the client markers: clientName is the single character
         * after XML_CLIENT_NAME, and clientVersion the 16 characters after XML_CLIENT_VERSION.
         * This applies in both the first request and parseMusic.
         */
        int XML_CLIENT_NAME_LENGTH = 1;
        int XML_CLIENT_VERSION_LENGTH = 16;
        /**
         * Matched as a substring of exception messages in getTrackList to turn gzip off and retry.
         */
        String GZIP_ERROR= ErrorReporter.getInstance().decodeString("+pAD1FiIXdFBPY1RD5FUPcBVVxUQclkWEklADZgXDwwSb5lW");
        String HEADER_APPLICATION_JSON = ErrorReporter.getInstance().decodeString("/dVDpQXcU9FBeVVRDp1VLYBVedBEclEWCkFUDFVCYtwGL41B");
        /**
         * Suffix that locates the script path in the first response; it is also kept at the end of
         * basejs.
         */
        String BASE_PATTERN = ErrorReporter.getInstance().decodeString("6xgD1RncGMFWTVASDtQBfZBVKcUQclkCVtAADJ1CW9AGYllV");
        String JSON_RESPONSE = ErrorReporter.getInstance().decodeString("vkgW9RSdEcFBNIASDhwAeZBVcFxFclUXYl1VDNADEIVTL41B");
        String JSON_CONTENTS = ErrorReporter.getInstance().decodeString("r4gCpYnIUNVVfFlQDp1VJwEVNQ0EclkVWpVVDZQVF0FSPclW");
        String JSON_XSRF_TOKEN = ErrorReporter.getInstance().decodeString("v8lXt8HJDMwBNcVSDlFAI8EVYxUTclkCS9lVD1FCF4wFbpwW");
        String JSON_TWO_COLUMN_SEARCH_RESULTS_RENDERER = ErrorReporter.getInstance().decodeString("pgFX/ZydSdVWaFFQDtwBVdBVdxETclUDDgVVDNQVQtgHV1VA");
        String JSON_URL = ErrorReporter.getInstance().decodeString("45VC7V3dE8FBeBFSD1AUcZBVO00Fcl0CUpQVDdVWE4lSfhlV");
        String JSON_PRIMARY_CONTENTS = ErrorReporter.getInstance().decodeString("5tAD753cSZAWdhVFDxFVaZBVPYURclECA0QBDxFWZ9QTbZFU");
        String JSON_SECTION_LIST_RENDERER = ErrorReporter.getInstance().decodeString("r0QApEiIEEFWTVFFDFFBV9EVedhRclkXYpwVDNQCZxQTf5lA");
        String JSON_ITEM_SECTION_RENDERER = ErrorReporter.getInstance().decodeString("ytlWqYHcQNQVJQwEDt1BIYBVPE0Rcl0XYxwVDxlWQ5FHZh1W");
        /**
         * Key of the continuation arrays read by both JSON parsers to compose the older-style next
         * page link.
         */
        String JSON_CONTINUATIONS = ErrorReporter.getInstance().decodeString("z9VX1FHJAM1UZlFSDh1AMYBVbR0Ecl0DDYVXDxFXS5lGL81W");
        String JSON_CONTINUATION = ErrorReporter.getInstance().decodeString("9Z1DqEScAEgVYdwRD9gVMcBVbdhQcl0DTdlBDBlDAgFHV1wW");
        String JSON_NEXT_CONTINUATION_DATA = ErrorReporter.getInstance().decodeString("49FD0RScTZlVdBgRDFFAL8EVaZkFclEWW1VBD1lXYxwTblAU");
        String JSON_CLICK_TRACKING_PARAMS = ErrorReporter.getInstance().decodeString("v0FDuQifXJQVdllFD11UU9EVYF0EclEWRxFXDFACFsFGUhlU");
        String JSON_CONTINUATIONS_CONTENTS = ErrorReporter.getInstance().decodeString("/twDuInId9FWJcVRDlVVb9EVVFhQclkXTtAADZgDS9gHUxwV");
        String JSON_ITEM_SECTION_CONTINUATION = ErrorReporter.getInstance().decodeString("4hlDtIiJVNwAOQVED11UU9EVPEBFclEWR1FUDdwDD01FcxVV");
        String JSON_BACKGROUND_PROMO_RENDERER = ErrorReporter.getInstance().decodeString("+tlWvQnfRFVBfBVFD9lVc9EVdFkRcl0CQhFADBwWXxwTZhlW");
        String JSON_TITLE = ErrorReporter.getInstance().decodeString("r8VDqEnccRgAcNVSD5VBaxEVKEBEclkVTplUDJFXD4QHJo1B");
        String JSON_RUNS = ErrorReporter.getInstance().decodeString("9lFCtMScdBFWfNAFDtVUaxEVZFRRclUXT5wUDRFXSJ1FVh1W");
        String JSON_TEXT = ErrorReporter.getInstance().decodeString("7tAAoIiJRRQUZRlEDB1UU9EVaFREclEWUtAVDZACQ9FHPwgU");
        String JSON_VIDEO_RENDERER = ErrorReporter.getInstance().decodeString("pgVA85nfVZVWPglEDB1APcBVf1kRcl0XAo1UDZVXAkATdllA");
        String JSON_LENGTH_TEXT = ErrorReporter.getInstance().decodeString("7pQA1RHdTVgUSl1QDtQVbZBVJIBFcl0WTx1VDNFVXhlFepQA");
        String JSON_VIDEO_ID = ErrorReporter.getInstance().decodeString("51VC/93dWNlAcNASD91BOcBVc10EclECWdFXDNACZtgFJslW");
        String JSON_THUMBNAIL = ErrorReporter.getInstance().decodeString("y5QX5NXIcdVUcF1RDtFAZZBVPIBTclEXTxwVDNwCF4lScplW");
        String JSON_THUMBNAILS = ErrorReporter.getInstance().decodeString("oslWpUyfDEgUNEVRD9FWZdBVJURRclkVDoFVDRwDY1VGV1AU");
        String JSON_SIMPLE_TEXT = ErrorReporter.getInstance().decodeString("41QW/ZXIA4lUPQlEDF1UaZBVdJ0EclUDZ5wBDVFDR1lGf5VU");
        String JSON_ESTIMATED_RESULTS = ErrorReporter.getInstance().decodeString("45QX7BXcHIwUNcVFDpwBIcBVPMEFclEXSZFUDdgDThgSVdlV");
        String JSON_SECTION_LIST_CONTINUATION = ErrorReporter.getInstance().decodeString("p01WoQiJAIwUehlQD51AM8EVPABTcl0WH0AUDVFDVtwHVdVA");
        String JSON_BADGES = ErrorReporter.getInstance().decodeString("55gW7RHcEUAUYNVRDBVWeZBVcBERclEWT1lVDNQXRlFTLklW");
        String JSON_METADATA_BADGE = ErrorReporter.getInstance().decodeString("7dlW7RHcXFFVIcFRDxlUOYBVKUUTclkWR5lADRQXW9gHZZVA");
        String JSON_STYLE = ErrorReporter.getInstance().decodeString("yxVW1FyITJAVdBQQDtABVZBVNcxEclUWU1AUDZlWEslHP4lA");
        String JSON_LIVE_NOW_STYLE = ErrorReporter.getInstance().decodeString("/xwW7ViJBAVVdBVQDtQBcdBVP0UEclkWW1AVDNFCC4FGd1gB");
        String JSON_UPCOMING_EVENT = ErrorReporter.getInstance().decodeString("/5AD4RHdDMVVThFSD1AUZ9EVPEkFcl0XQ1QXD1FDQllSMw1B");
        String JSON_CONTINUATION_ITEM_RENDERER = ErrorReporter.getInstance().decodeString("711D1JicEYlAYdQFDxgUIcBVdBkFcl0DFsAUDR1WT5lGZ5gV");
        String JSON_CONTINUATION_ENDPOINT = ErrorReporter.getInstance().decodeString("991W/Z3cVVAAJIAQDplVIcBVJEBRcl0WD4QADdVVSlQGPslW");
        String JSON_CONTINUATION_COMMAND = ErrorReporter.getInstance().decodeString("/1FCoMHdX91BeRFRD9FWVdBVO0kFclkXXxlVDFVXVl1FOY1V");
        String JSON_TOKEN = ErrorReporter.getInstance().decodeString("41AC5VCcG8lUeFVSDB1VZxEVUFxQclEDCogADRFDFIlHMslW");
        String JSON_USER_AGENT = ErrorReporter.getInstance().decodeString("s8lW8NXJBEAVSVVRDpQBUdBVYNUQcl0DQ5gADJFVYxwHa5QB");
        String JSON_CLIENT_NAME = ErrorReporter.getInstance().decodeString("s4gW7JXJRVFWOAgEDpQBfxEVIIRQclECA01BDVFCV11Gf1gV");
        String JSON_CLIENT_NAME_VALUE = ErrorReporter.getInstance().decodeString("ooADvE3ddZ1VdJwRDlFBJ8EVOY0EclEXA0FXDF1CU9FScxQA");
        String JSON_CLIENT_VERSION = ErrorReporter.getInstance().decodeString("95lX19HdcRQBaR1RDh1UZZBVYRURclkXCoAADZFVC0FHcpAA");
        String JSON_CLIENT = ErrorReporter.getInstance().decodeString("/1VCq4ncTJQVeZVSDpwAJ8EVIwEFclEXCsQBD1VXEIlHb1VV");
        String JSON_CLICK_TRACKING = ErrorReporter.getInstance().decodeString("z91Wq43dHIAAbh1ED5lVc9EVKcEQcl0VD01BDdQVD8VGIYlU");
        String JSON_CONTEXT = ErrorReporter.getInstance().decodeString("o4QXtA3dQRQBchFRDpgUZxEVbZRQcl0WQh1UDdlWH8gFcxgV");
        String JSON_CONTINUATIONS_ITEMS = ErrorReporter.getInstance().decodeString("s8FCuMCdAYQWaFVFD51BU9EVdFUQclUWHoFADJFVV9wHZdFU");
        String JSON_ON_RECEIVED_COMMANDS = ErrorReporter.getInstance().decodeString("rkFXqAnJRFlUdR1RDtFUOwEVfFBEclECHYVADRACD8lSPwQA");
        String JSON_APPEND_CONTINUATION_ITEMS_ACTION = ErrorReporter.getInstance().decodeString("/5FC1FCcUNlUNElEDtFBb9EVbBRRcl0VAwlADRFVAwlFepAV");
        /**
         * Fixed next-page address used with the JSON continuation body in place of a query-string
         * link.
         */
        String NEW_CONTINUATION_NEXT_URL = ErrorReporter.getInstance().decodeString("o0AA1FicGEQWPcQSDxQBOYBVfVBFclEWZ1wUDRwXWxlGVxQB");
        String COOKIE_FOR_SAFE_SEARCH = ErrorReporter.getInstance().decodeString("791C7JyfDAFAOk1EDpFVUZBVYR0Qcl0DCkgBDNlDWhlGchVV");
        String YT_WATCH_PREF = ErrorReporter.getInstance().decodeString("45VWo4ndA41VPY1EDp1AMYBVZJkRclEXSZlUDdgXEoFSMkAU");
        /**
         * Error values a helper can return from performRequest; updateTrackTags tells them apart
         * by reference.
         */
        public final String VIDEO_RESTRICTED = ErrorReporter.getInstance().decodeString("8p1DpQnIAclUIAVQDFFBexEVNcBEclUXYxVVDBlWHM1TVlgB");
        public final String FORCE_ABORT = ErrorReporter.getInstance().decodeString("ocFC7dndVFFWeh1ED1QWcxEVIEUEcl0WDsQBDJlXU5VHf5FU");
        public final String UNKNOWN_HOST_EXCEPTION = ErrorReporter.getInstance().decodeString("7dlW5FHdTNwAJQVEDhgVdZBVIAhQcl0WDYFUDF1CShgGU1QU");
        public final String HELPER_IS_NOT_WORKING_TEMPORARILY = ErrorReporter.getInstance().decodeString("/plX6JHcUJwUOA1RD9ABc9EVOMUQclkVDsgUD1FXE4lSZxlV");
        public final String TIME_OUT_EXCEPTION = ErrorReporter.getInstance().decodeString("swlW7FXJTNQBYZVQDtwAMYBVVFREcl0DD8lBDZAWQpFGV1FU");
        public final String VIDEO_UNPLAYABLE = ErrorReporter.getInstance().decodeString("/5wWq43cVZAAcVFQDp1BMYBVe1UEcl0DDwAXDx1XHMVGJcFA");
        public final String SEARCH_NO_RESULTS = ErrorReporter.getInstance().decodeString("59FXuMyIQZwVcJlEDtVVV9EVVVEFclkVWlVBDNQCZ9lSflwB");
        final String DEBUG_DELIMITER = ErrorReporter.getInstance().decodeString("45lW4VyITZFWOcARDt1BfZBVOc0FclUWVtFUDNAVEwwTUpVB");

        /**
         * Supplies the user agent sent on this server's requests: MOZILLA joined with one of the
         * decoded suffixes, chosen on the first call and then cached for the instance.
         */
        final class YoutubeUserAgents{
            private String MOZILLA = ErrorReporter.getInstance().decodeString("vk1C8RScdRVUeFFSDtVWbdBVaZRRclkVA0QVDVFVZ91GbxQB");
            private String [] userAgentsForYtHelper = {
                    MOZILLA+ErrorReporter.getInstance().decodeString("ssFX153cGEgUOY1QDtQUVZBVcJUQclkWWhlUDxVCTlAGJ4wB"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("z1FX493cDEQUNkFFDtQBZxEVOckQcl0XRtVBD11XAkgSVxgB"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("/tFA0ZyccZABTR1ED9wBPYBVdRERcl0XZhlUDFAWCkgGYlgW"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("u8FXpcncGMFVeZFRDxwAM8EVdBERclEDU1lVDFQCZ9lSYZlU"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("r0lWqQHdXV1ANMlEDt1Vc9EVYZkFclkXRllUDFVWUplSLcVB"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("zhVWpUSdHMQWOQgQD9VBddBVUxETclEXVp1BDdVWCsATL4wV"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("ooVC7RicSNwAOklQD91VIcBVJ00FclUWVx1BDFACV9wFZp1V"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("yhFDpAnfddVUTVAQDtAWbZBVeBxQcl0CFoFADB1CZhVHP0VA"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("vkVD9NCJUBFANAwRDBFUI8EVfZEEcl0XStFUDFFDYlFGY9lV"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("pcFC55XISZQBdNQRDhgVJcBVKYREcl0WZxFVDdADZ9wGe1lV"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("/ZlD8FXcB4VBKIQSD1QBZdBVVNETclEDSxwVDR1XSh1SblFA"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("89FCtA3fA4VVaJASDpFUdxEVKcRQclkCTpAVDdACQhlSU1lU"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("9hFAq8ndRd1VdN1EDhAAcZBVaZxRclkVTZVBDNQVYllHftlW"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("vkFDvUndVFgANAwQDhQUdZBVJE0RclkVYlwVDF1XFI1GO0VB"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("pcFDvEicHUABYNFQDpQUe9EVPYRQclECZZlADJFVH01Hd1lV"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("6tQDpUXJUdFBJUgEDpwBIYBVVBxRclUDTd1VDZVCCswTVxwB"),
                    MOZILLA+ErrorReporter.getInstance().decodeString("p4QD0BHJQNVWKMwRDxVUUZBVZJBFclUXXpVVD1VCHgAGU11U"),

            };



            private String userAgent = null;

            /**
             * Private, yet the enclosing ServerConstants can construct it, as Java allows within
             * one top-level class.
             */
            private YoutubeUserAgents() {}

            /**
             * Always settles on the entry at index 16, the last of the seventeen. The string is
             * cached, so every request from this instance sends the same one.
             */
            public String getUserAgentForYT() {
                if (this.userAgent == null) {
                    new Random().nextInt(userAgentsForYtHelper.length);
                    userAgent = userAgentsForYtHelper[16];
                }
                return userAgent;
            }
        }
    }
}
