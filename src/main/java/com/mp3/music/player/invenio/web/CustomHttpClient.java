/*
 * Wraps HttpURLConnection in a stateful client that handles one request at a time. Callers build a
 * RequestData and pass it to createRequest, which opens and configures the connection held in a
 * field. Optional header and cookie calls then adjust that connection before execute connects and
 * writes any POST body. The response methods read the status, headers and a body stream that is
 * decoded according to Content-Encoding. Cookies live in a CookieManager that the constructor
 * installs as the process-wide default handler, and they can be copied to and from the nested
 * string-based cookie type.
 */
package com.mp3.music.player.invenio.web;

import android.os.Build;
import android.text.TextUtils;

import com.mp3.music.player.invenio.utils.Utils;
import org.brotli.dec.BrotliInputStream;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public final class CustomHttpClient {
    
    private final String LOG_TAG    = getClass().getSimpleName();
    
    /**
     * Read timeouts in milliseconds, as HttpURLConnection expects; getInstance(boolean) uses only
     * the LONG preset.
     */
    public static final int SHORT_READ_TIMEOUT        = 8000;
    public static final int DEFAULT_READ_TIMEOUT      = 50000;
    public static final int LONG_READ_TIMEOUT         = 80000;
    
    /**
     * Connection timeouts in milliseconds; the LONG preset of 100000 is used by
     * getInstance(boolean) when it builds a client.
     */
    public static final int SHORT_CONNECTION_TIMEOUT  = 10000;
    public static final int DEFAULT_CONECTION_TIMEOUT = 40000;
    public static final int LONG_CONNECTION_TIMEOUT   = 100000;
    
    /**
     * Starts false; every method that checks it does its work only while it is false.
     */
    private boolean useHttpClient = false;
    
    /**
     * These 20000 ms defaults are always overwritten by the constructor and are applied to each
     * connection that createRequest opens.
     */
    private int connectionTimeOut = 20000;
    private int readTimeOut       = 20000;
    private boolean followRedirects = true;
    
    private CookieManager cookieManager;
    
    /**
     * Supplies the header names, method names and encoding names used below, so those strings are
     * defined in one place.
     */
    private SecureConstants secureConstants = SecureConstants.getInstance();

    /**
     * Holds the body that createRequest builds until execute writes it and sets it back to null.
     */
    private String postMessage = null;
    
    /**
     * Used both for form fields sent in a POST and for response headers returned by getHeaders.
     */
    public static class NameValuePair{
        public String first;
        public String second;
        public NameValuePair (String first, String second){
            this.first  = first;
            this.second = second;
        }
    }
    
    /**
     * Describes a single request; createRequest reads its package-private fields directly.
     */
    public static class RequestData{
        public final static int GET  = 1;
        public final static int POST = 2;
        public final static int HEAD = 3;
        public final static int OPTIONS = 4;

        /**
         * One of the four constants below; any other value leaves the connection with no method
         * set.
         */
        int requestType;
        String requestUrl;
        List<NameValuePair> postData;
        byte[] arrData;
        String charset;
        /**
         * A raw POST body, used only when postData is null.
         */
        String postBodyString;
        private String userAgent;

        public RequestData(int requestType, String requestUrl, List<NameValuePair> postData, String charset, String userAgent) {
            this.requestType = requestType;
            this.requestUrl  = requestUrl;
            this.postData    = postData;
            this.charset     = charset;
            this.userAgent   = userAgent;
        }

        public RequestData(int requestType, String requestUrl, List<NameValuePair> postData, String charset) {
            this(requestType, requestUrl, postData, charset, null);
        }

        public RequestData(int requestType, String requestUrl) {
            this(requestType, requestUrl, null, null);
        }

        public RequestData(int requestType, String requestUrl, String userAgent) {
            this(requestType, requestUrl, null, null, userAgent);
        }

        /**
         * Always a POST. postData and charset stay null, so the body is sized and written in the
         * platform default charset.
         */
        public RequestData(String requestUrl, String postBodyString) {
            this.requestType = POST;
            this.requestUrl  = requestUrl;
            this.postBodyString = postBodyString;
        }

    }

    /**
     * Sent as a header on every connection opened after it is set; null sends no such header.
     */
    private String userAgent;

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }
    
    /**
     * Installs a new CookieManager as the JVM default CookieHandler, so every HttpURLConnection in
     * the process stores and sends cookies through it. Building another client replaces that
     * default. ACCEPT_ALL accepts cookies from any host.
     */
    public CustomHttpClient(int connectionTimeOut, int readTimeOut){
        this.connectionTimeOut = connectionTimeOut;
        this.readTimeOut = readTimeOut;
        
        if (!useHttpClient){
            
            cookieManager = new CookieManager();
            cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(cookieManager);
            
        }
        // conn is still null here, so this only records the flag for later connections.
        setFollowRedirects(followRedirects);
    }
    
    
    private static CustomHttpClient instance = null;
    
    /**
     * The timeouts matter only when the shared client is first created. For example,
     * getInstance(10000, 8000) followed by getInstance(100000, 80000) returns the first client,
     * which keeps 10000 and 8000.
     */
    public static CustomHttpClient getInstance (int connectionTimeOut, int readTimeOut){
        if (instance == null)
            instance = new CustomHttpClient(connectionTimeOut, readTimeOut);
        return instance;
    }
    
    /**
     * Dropping the reference forces a new client with the given timeouts. Its constructor
     * reinstalls the default cookie handler, so cookies stored in the previous manager no longer
     * apply to new requests.
     */
    public static CustomHttpClient getInstance (int connectionTimeOut, int readTimeOut, boolean createNew){
        if (createNew)
            instance = null;
        return getInstance(connectionTimeOut, readTimeOut);
    }

    public static CustomHttpClient getInstance (boolean createNew){
        if (createNew)
            instance = null;
        return getInstance(LONG_CONNECTION_TIMEOUT, LONG_READ_TIMEOUT);
    }
    
    /**
     * New values take effect at the next createRequest, because an open connection has already
     * been configured. If no shared client exists yet, one is created first.
     */
    public void setTimeouts(int connectionTimeOut, int readTimeOut){
        if (instance == null)
            instance = getInstance(connectionTimeOut, readTimeOut);
        if (!useHttpClient){
            this.connectionTimeOut = connectionTimeOut;
            this.readTimeOut       = readTimeOut;
        }
    }

    
    /**
     * Also updates the current connection, which matters only if it has not yet connected.
     */
    public void setFollowRedirects(boolean followRedirects){
        if (!useHttpClient){
            this.followRedirects = followRedirects;
            if (conn != null){
                conn.setInstanceFollowRedirects(followRedirects);
            }
        }
    }
    
    /**
     * The last request passed in; execute reads it to decide whether to write a body.
     */
    private RequestData rd;
    /**
     * Null before the first createRequest, after a malformed URL, after a failed execute and after
     * abortRequest.
     */
    private HttpURLConnection conn;
    
    /**
     * Disconnects any previous connection first. openConnection only configures; nothing goes over
     * the network until execute. A malformed URL leaves conn null, so isConnected reports false
     * and getResponseCode returns -1.
     */
    public void createRequest (RequestData rd){
        if (!useHttpClient){
            this.rd = rd;
            if (conn != null){
                conn.disconnect();
                conn = null;
            }
            URL url = null;
            try {
                url = new URL(rd.requestUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            if (url != null){
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setUseCaches(false);
                    conn.setConnectTimeout(connectionTimeOut);
                    conn.setReadTimeout(readTimeOut);
                    conn.setInstanceFollowRedirects(followRedirects);
                    // The static setter changes the default for every HttpURLConnection the
                    // process creates afterwards, not just this one.
                    HttpURLConnection.setFollowRedirects(followRedirects);
                    if (userAgent != null)
                        conn.setRequestProperty(secureConstants.USER_AGENT, userAgent);
                    switch (rd.requestType){
                        // HttpURLConnection then uses its default method, GET.
                        case RequestData.HEAD:
                            // no request method is set for HEAD
                            break;
                        case RequestData.GET:
                            conn.setRequestMethod(secureConstants.GET);
                            conn.setDoInput(true);
                            break;
                        case RequestData.POST:
                            // Names and values are joined as given, with no escaping. For example,
                            // the pairs (q, x) and (p, 2) produce q=x&p=2.
                            StringBuffer s = new StringBuffer();
                            if (this.rd.postData != null){
                                conn.setDoOutput(true);
                                boolean first = true;
                                for (NameValuePair nvp : this.rd.postData){
                                    if (first){
                                        s.append(nvp.first + "=" + nvp.second);
                                        first=false;
                                    }
                                    else
                                        s.append("&" + nvp.first + "=" + nvp.second);
                                }
                                postMessage = s.toString();
                                // The declared length is the byte count of the form string in the
                                // request charset, or the platform default when none is given. The
                                // stream must receive exactly that many bytes or the write fails.
                                conn.setFixedLengthStreamingMode(this.rd.charset != null ? postMessage.getBytes(this.rd.charset).length : postMessage.getBytes().length);
                            } else if (this.rd.postBodyString != null){
                                conn.setDoOutput(true);
                                postMessage = this.rd.postBodyString;
                                conn.setFixedLengthStreamingMode(postMessage.getBytes().length);
                            } else {
                                // With no body, a zero length is declared and postMessage is not
                                // set here.
                                conn.setFixedLengthStreamingMode(0);
                            }
                            // The method and the streaming mode must both be set before execute
                            // calls connect.
                            conn.setRequestMethod(secureConstants.POST);
                            conn.setDoInput(true);
                            break;
                        case RequestData.OPTIONS:
                            conn.setRequestMethod(secureConstants.OPTIONS);
                            break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Connects and, for a POST, writes postMessage using the same charset that sized it in
     * createRequest. It does not read the response; getResponseCode and getInputStream fetch it on
     * demand. Without a connection it returns quietly.
     */
    public void execute () throws IOException{
        if (!useHttpClient){
            if (conn != null){
                try {
                    conn.connect();
                    
                    if (rd.requestType==RequestData.POST){
                        if (postMessage != null){
                            BufferedWriter bw = null;
                            if (rd.charset != null)
                                bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream(), rd.charset));
                            else
                                bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                            // Write errors are printed and swallowed. The flush and close in
                            // finally still run, and any IOException they raise reaches the outer
                            // catch.
                            try {
                                if (postMessage != null)
                                    bw.write(postMessage);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                bw.flush();
                                bw.close();
                                // Cleared so that the next request cannot send this body again.
                                postMessage = null;
                            }
                        }
                    }
   
                } catch (IOException e){
                    // On failure the connection is dropped before the exception is rethrown, so
                    // isConnected is false afterwards.
                    try{
                        conn.disconnect();
                        conn = null;
                    }catch (Exception e2){
                        e2.printStackTrace();
                    }
                    conn = null;
                    throw e;
                }
            }
        }
        
    }
    
    /**
     * Sends the given bytes as the body with a fixed length equal to the array length; it needs a
     * connection from createRequest. Obtaining the output stream already connects, so the connect
     * call that follows has no further effect. Every exception is printed and swallowed, so a
     * failure shows up only through the response methods.
     */
    public void execute (byte[] secureConstants) throws IOException{
        OutputStream out = null;
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(secureConstants.length);
            out = conn.getOutputStream();
            out.write(secureConstants);
            conn.connect();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                out.flush();
                out.close();
            }
        }
    }
    
    
    /**
     * True only means a connection object exists, not that it has connected or succeeded.
     */
    public boolean isConnected(){
        return conn!=null;
    }
    
    /**
     * Looks up the Content-Encoding header as given and then in lower case. The lookup makes the
     * connection fetch the response. gzip, brotli and deflate bodies are wrapped in a decoding
     * stream, and any other encoding is returned as received. For error statuses,
     * HttpURLConnection throws from its own getInputStream, and getErrorStream gives that body
     * instead.
     */
    public InputStream getInputStream() throws IllegalStateException, IOException{
        if (!useHttpClient){
            if (conn != null){
                String ce = this.getHeader(secureConstants.CONTENT_ENCODING);
                if (ce == null){
                    ce = this.getHeader(secureConstants.CONTENT_ENCODING.toLowerCase());
                }
                Utils.logForDebug(LOG_TAG, " ENCODER " + ce);
                if (ce != null){
                    if (ce.equalsIgnoreCase(secureConstants.GZIP))
                        return new GZIPInputStream(conn.getInputStream());
                    else if (ce.equalsIgnoreCase(secureConstants.BROTLI))
                        return new BrotliInputStream(conn.getInputStream());
                    else if (ce.equalsIgnoreCase(secureConstants.DEFLATE))
                        return new InflaterInputStream(conn.getInputStream(), new Inflater(true));
                    else
                        return conn.getInputStream();
                }
                else
                    return conn.getInputStream();
            }
            else
                return null;
        }
        else{
            return null;
        }
    }
    
    /**
     * Blocks until the status line has been read. -1 covers both a missing connection and a
     * failure while reading the status.
     */
    public int getResponseCode (){
        if (!useHttpClient){
            if (conn != null)
                try {
                    return conn.getResponseCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    return -1;
                }
            else
                return -1;
        }
        else
            return -1;
    }
    
    /**
     * Does not check conn first, so a null connection's exception is caught and NOTHING is
     * returned, as happens for any other failure.
     */
    public String getResponseStatusText (){
        if (!useHttpClient){
            String r = "NOTHING";
            try{
                r = conn.getResponseMessage();
            }
            catch (Exception e){
                Utils.printStackTraceOnlyForDebug(e);
            }
            return r;
        }
        else
            return "NO";
    }
    
    /**
     * Returns null when there is no connection or the message cannot be read.
     */
    public String getResponseMessage (){
        if (!useHttpClient){
            if (conn != null)
                try {
                    return conn.getResponseMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            else
                return null;
        }
        else
            return null;
    }
    
    /**
     * Reads the whole body using the platform default charset. It unwraps gzip only when the
     * header matches the constant exactly, case-sensitively. readLine strips line terminators, so
     * a body of a, newline, b comes back as ab. Any IOException, including one caused by an error
     * status, gives null.
     */
    public String getResponseAsString (){
        if (!useHttpClient){
            if (conn != null){
                BufferedReader reader = null;
                try {
                    InputStream is = conn.getInputStream();
                    String ce = getHeader(secureConstants.CONTENT_ENCODING);
                    if (ce != null){
                        if (ce.equals(secureConstants.GZIP))
                            is = new GZIPInputStream(is);
                    }
                    reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder builder = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                      builder.append(line);
                    }
                    // The finally block closes it again; closing an already closed reader has no
                    // effect.
                    reader.close();
                    return builder.toString();
                } 
                catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
                finally{
                    if (reader != null){
                        try {
                            reader.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            else
                return null;
        }
        else
            return null;
    }
    
    /**
     * Returns -1 when there is no connection or the length is unknown.
     */
    public long getContentLength (){
        if (!useHttpClient)
            return conn==null ? -1 : conn.getContentLength();
        else 
            return -1;
    }
    
    /**
     * Flattens the header map, so a header with two values produces two pairs with the same name,
     * in map iteration order. HttpURLConnection commonly lists the status line under a null key,
     * which gives a pair whose first is null.
     */
    public NameValuePair[] getHeaders (){
        if (!useHttpClient){
            if (conn != null){
                Map<String, List<String>> mht = conn.getHeaderFields();
                List<NameValuePair> headers = new ArrayList<NameValuePair>(mht.size());
                for (String s : mht.keySet()){
                    for (String h : mht.get(s)){
                        headers.add(new NameValuePair (s, h));
                    }
                }
                NameValuePair[] nvps = new NameValuePair[headers.size()];
                headers.toArray(nvps);
                return nvps;
            }
            else
                return null;
        }
        else{
            return null;
        }
    }
    
    /**
     * For a header that appears more than once, HttpURLConnection returns only the last value.
     */
    public String getHeader (String headerName){
        if (!useHttpClient)
            return conn == null ? null : conn.getHeaderField(headerName);
        else
            return null;
    }
    
    /**
     * Request properties can be set only before the connection connects. The catch repeats the
     * same call, so a second failure propagates to the caller.
     */
    public void addHeader (String headerName, String headerVal){
        if (!useHttpClient){
            if (conn != null){
                try {
                    conn.setRequestProperty(headerName, headerVal);
                }
                catch (Exception e){
                    conn.setRequestProperty(headerName, headerVal);
                }
            }
        }
    }
    
    /**
     * setRequestProperty replaces any earlier value, so among pairs sharing a name the last one
     * wins.
     */
    public void addHeaders (ArrayList<NameValuePair> headers){
        if (!useHttpClient){
            if (conn != null){
                for (NameValuePair nvp : headers){
                    conn.setRequestProperty(nvp.first, nvp.second);
                }
            }
        }
    }
    
    /**
     * Empties the store that this client's connections use for cookies.
     */
    public void clearCookies (){
        cookieManager.getCookieStore().removeAll();
    }
    
    /**
     * A string form of a cookie. toString writes name=value followed by attributes joined with ";
     * ", and parseCookieFromHeader reads that form back.
     */
    public static class CustomClientCookie{
        private final static String PATH = "path";
        private final static String VERS = "v";
        private final static String DOMAIN = "domain";
        private final static String EXP = "expires";
        private final static String MAX_AGE = "Max-Age";
        private final static String HTTP_ONLY = "HttpOnly";
        
        public final static String HEADER_COOKIE_DIVIDER = "; ";
        public final static String COOKIE_DIVIDER = "   ";
        public final static String COOKIE_EQUALITY_SIGN = "=";
        /**
         * addCookie treats a value, path or domain equal to this marker as absent.
         */
        public final static String NO_VALUE = "n";
        
        public String name;
        public String value;
        public String path;
        public String domain;
        public String version;
        public String expDate;
        public String maxAge;
        public String httpOnly;
        
        public CustomClientCookie (String name, String value, String path, String domain, String version, String expDate, String maxAge, String httpOnly){
            this.name = name;
            this.value = value;
            this.path = path;
            this.domain = domain;
            this.version = version;
            this.expDate = expDate;
            this.maxAge = maxAge;
            this.httpOnly = httpOnly;
        }
        
        /**
         * Each present attribute ends with the divider, and the HttpOnly flag comes last. For
         * example, name sid, value abc and path / give: sid=abc; path=/; with a trailing space.
         */
        @Override
        public String toString() {
            return name + COOKIE_EQUALITY_SIGN + value + HEADER_COOKIE_DIVIDER
                    + (expDate == null ? "" : EXP + COOKIE_EQUALITY_SIGN + expDate + HEADER_COOKIE_DIVIDER)
                    + (maxAge == null ? "" : MAX_AGE + COOKIE_EQUALITY_SIGN + maxAge + HEADER_COOKIE_DIVIDER)
                    + (path == null ? "" : PATH + COOKIE_EQUALITY_SIGN + path + HEADER_COOKIE_DIVIDER)
                    + (domain == null ? "" : DOMAIN + COOKIE_EQUALITY_SIGN + domain + HEADER_COOKIE_DIVIDER)
                    + (version == null ? "" : VERS + COOKIE_EQUALITY_SIGN + version + HEADER_COOKIE_DIVIDER)
                    + (httpOnly == null ? "" : httpOnly);
        }
        
        /**
         * Attribute keys match case-sensitively, so Path=/ is taken as the cookie's name and
         * value. Any unrecognised pair overwrites the name and value, so a=1; b=2 yields name b
         * and value 2. Parts without = are ignored unless they are exactly HttpOnly. A trailing
         * divider adds no part, because split drops trailing empty strings.
         */
        public static CustomClientCookie parseCookieFromHeader (String headerString){
            String[] parts = headerString.split(HEADER_COOKIE_DIVIDER);
            String name = null;
            String value = null;
            String path = null;
            String domain = null;
            String version = null; 
            String expDate = null;
            String maxAge = null;
            String httpOnly = null;
            String[] pair;
            for (int i = 0; i < parts.length; i ++){
                if (parts[i] != null && parts[i].contains(COOKIE_EQUALITY_SIGN)){
                    // Splitting on the first "=" only, so the value keeps any further "=" and a
                    // part like "a=" gives an empty value.
                    pair = parts[i].split(COOKIE_EQUALITY_SIGN, 2);
                    switch (pair[0]){
                        case PATH:
                            path = pair[1];
                            break;
                        case VERS:
                            version = pair[1];
                            break;
                        case DOMAIN:
                            domain = pair[1];
                            break;
                        case EXP:
                            expDate = pair[1];
                            break;
                        case MAX_AGE:
                            maxAge = pair[1];
                            break;
                        default:
                            name = pair[0]; 
                            value = pair[1];
                            break;
                    }
                }
                 else if (parts[i].equals(HTTP_ONLY)){
                    httpOnly = HTTP_ONLY;
                }
            }
            return new CustomClientCookie(name, value, path, domain, version, expDate, maxAge, httpOnly);
        }
    }
    
    /**
     * Returns a snapshot of the store, converted to the string form. A version of 0 and a max-age
     * of 0 or below become null; HttpCookie uses -1 for a session cookie. expDate is always null,
     * because HttpCookie keeps only a max-age. HttpOnly is read only on API levels above M.
     */
    public ArrayList<CustomClientCookie> getCookies (){
        List<HttpCookie> cooks;
        ArrayList<CustomClientCookie> listck = new ArrayList<CustomClientCookie>();
        if (!useHttpClient){
            cooks = new ArrayList<HttpCookie>(cookieManager.getCookieStore().getCookies());
            String vers;
            String mage;
            String httpOnly;
            for (HttpCookie ck : cooks){
                vers = ck.getVersion() > 0 ? String.valueOf(ck.getVersion()) : null;
                mage = ck.getMaxAge() > 0 ? String.valueOf(ck.getMaxAge()) : null;
                httpOnly = null;
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    httpOnly = ck.isHttpOnly() ? "HttpOnly" : null;
                listck.add(new CustomClientCookie(ck.getName(), ck.getValue(), ck.getPath(), ck.getDomain(), vers, null, mage, httpOnly));
            }
        }
        return listck;
    }
    
    /**
     * Returns the first cookie whose name matches exactly, or null. Cookies from different domains
     * that share a name are not told apart.
     */
    public CustomClientCookie getCookie (String name){
        
            for (CustomClientCookie c : getCookies()){
                if (c.name.equals(name))
                    return c;
            }
            return null;   
    }
    
    /**
     * Rebuilds an HttpCookie from the string form, where a null or NO_VALUE value becomes an empty
     * value. When maxAge is present and parses, it is applied after expDate and so takes
     * precedence.
     */
    public void addCookie (CustomClientCookie cookie){
        if (!useHttpClient){
            HttpCookie c = new HttpCookie(cookie.name, (cookie.value != null && !cookie.value.equals(CustomClientCookie.NO_VALUE)) ? cookie.value : "");
            if (cookie.path != null && !cookie.path.equals(CustomClientCookie.NO_VALUE))
                c.setPath(cookie.path);
            if (cookie.domain != null && !cookie.domain.equals(CustomClientCookie.NO_VALUE))
                c.setDomain(cookie.domain);
            if (cookie.version != null){
                int vers = -1;
                try{
                    vers = Integer.parseInt(cookie.version);
                }
                catch (Exception e){
                    e.printStackTrace();
                }
                // An unparseable version leaves -1, so only positive versions are applied.
                if (vers > 0)
                    c.setVersion(vers);
            }
            if (cookie.expDate != null){
                try {
                    c.setMaxAge(new Date(cookie.expDate).getTime() - System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (cookie.maxAge != null){
                try {
                    c.setMaxAge(Long.parseLong(cookie.maxAge));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (cookie.httpOnly != null){
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M)
                    c.setHttpOnly(true);
            }

            // A null URI stores the cookie without tying it to any URI, so matching then relies on
            // its domain and path.
            cookieManager.getCookieStore().add(null, c);
        }
    }
    
    
    /**
     * Stores each cookie and then, if a connection exists, writes every stored cookie, whatever
     * its domain, into the Cookie request header joined with semicolons. This replaces any earlier
     * value of that header.
     */
    public void addCookies (CustomClientCookie[] cookies){
        for (CustomClientCookie cok : cookies ){
            addCookie(cok);
        }
        if (!useHttpClient){
            if (conn != null){
                ArrayList<HttpCookie> cooks = new ArrayList<HttpCookie>(cookieManager.getCookieStore().getCookies());
                String cokstr = TextUtils.join(";", cooks);
                conn.setRequestProperty(secureConstants.COOKIE, cokstr);
            }
        }
        
    }
    
    /**
     * Uses only names and values, each followed by a semicolon, for example a=1;b=2; and it does
     * not touch the cookie store. It needs an existing connection.
     */
    public void addCookies (ArrayList<CustomClientCookie> cooks){
        String cokstris = "";
        for (CustomClientCookie c : cooks){
            cokstris += c.name + "=" + c.value + ";"; 
        }
        conn.setRequestProperty(secureConstants.COOKIE, cokstris);
    }
    
    /**
     * Closes the response stream before disconnecting; either step can fail, and those failures
     * are printed and skipped. Afterwards a new createRequest is needed before any further
     * request.
     */
    public void abortRequest (){
        if (!useHttpClient){
            if (conn != null){
                try {
                    conn.getInputStream().close();
                } catch (Exception e){
                    e.printStackTrace();
                }
                try{
                    conn.disconnect();
                } catch (Exception e){
                    e.printStackTrace();
                }
                conn = null;
            }
        }
    }
    
    /**
     * Decodes the error body the same way getInputStream decodes the normal body, but has no
     * deflate branch, so a deflate error body is returned as received.
     */
    public InputStream getErrorStream () throws IllegalStateException, IOException{
        if (!useHttpClient){
            if (conn != null){

                String ce = this.getHeader(secureConstants.CONTENT_ENCODING);
                if (ce == null){
                    ce = this.getHeader(secureConstants.CONTENT_ENCODING.toLowerCase());
                }
                if (ce != null){
                    if (ce.equalsIgnoreCase(secureConstants.GZIP))
                        return new GZIPInputStream(conn.getErrorStream());
                    else if (ce.equalsIgnoreCase(secureConstants.BROTLI))
                        return new BrotliInputStream(conn.getErrorStream());
                    else
                        return conn.getErrorStream();
                }
                else
                    return conn.getErrorStream();
            }
            else
                return null;
        }
        else
            return null;
    }
    
    /**
     * Returns the URL of the current connection, or null when there is none.
     */
    public URL getURL (){
        if (!useHttpClient){
            if (conn != null)
                return conn.getURL();
            else
                return null;
        }
        else
            return null;
    }
}
