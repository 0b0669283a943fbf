/*
 * Resolves a track's direct link by driving a web page in a WebView and reading the result back
 * from the page's JavaScript console. performRequest runs on a worker thread. It posts the WebView
 * setup to the main thread, then waits on this object for up to 50 s. When the page finishes
 * loading, an injected script fills the page's form with the track path, submits it and checks
 * every second for a result. It reports back through console lines prefixed "zzzzzzzz" for a link
 * or "eeeeeeee" for an error. The console handler stores the outcome and notifies this object to
 * wake the waiting thread. errorMessage and the two buffers are shared between the two threads and
 * reset on each call.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.Utils;

public class Mp3YoutubeDownload extends YoutubeHelper {


    /**
     * Collects every console line from the page; it is appended to the debug log when no link is
     * found.
     */
    private String consoleMessageBuffer;
    /**
     * Trace of the steps reached in the current call, added to the debug log on failure.
     */
    private String requestStepByStepBuffer;
    /**
     * Outcome handed from the main thread to the waiting thread; null when no error was reported.
     */
    private String errorMessage = null;


    Mp3YoutubeDownload(YTS.ServerConstants parent) {
        super(parent, ServerConstants.SERVER_ID);
    }


    /**
     * Created lazily on the main thread and reused across calls, so the same WebView serves every
     * request.
     */
    private Belozub scraper = null;

    @Override
    public void cancelRequest() {
        super.cancelRequest();
        // Cleaning only while a script is running, so an idle WebView is left alone.
        if (scraper != null) {
            if (scraper.isProcessingScriptNow()) scraper.clean();
        }
    }

    @Override
    String performRequest(RemoteTrack track, String apiKey) {
        // Clears any abort left over from an earlier call before the new request begins.
        requestWasForceAborted = false;
        track.___format = ".webm";
        errorMessage = null;
        consoleMessageBuffer = null;
        requestStepByStepBuffer = ErrorReporter.getInstance().decodeString("5pAAoQHJGEAAedFFD1gVcxEVZdBRcl0XRZlVDdwXDI1GOgVA");
        final RemoteTrack t = track;
        // May be null; the setup then goes through a main-looper Handler with a 100 ms delay
        // instead of the activity's UI thread.
        final HasAdvertisingActivity activity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
        requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("oYFD0JHcDEFASFVRDpgAJYBVexkRcl0VD8VBD1lXT51TOsFA");
        // WebView work must run on the main thread, so creation and loading are posted instead of
        // run here.
        Runnable r1 = new Runnable() {
            @Override
            public void run() {
                if (scraper == null) {
                    scraper = new Belozub();
                }
                scraper.initNewZZ(t, Mp3YoutubeDownload.this.serverConstants.BASE_URL);
            }
        };

        if (activity != null) {
            activity.runOnUiThread(r1);
        } else {
            new Handler(Looper.getMainLooper()).postDelayed(r1, 100);

        }


        requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("p0lD0NndGQAWTdwRD9VUL8EVfJ0EclUDVtQXDFQVT11ScdFA");

        long start = System.currentTimeMillis();

        // Holds the monitor the console handler notifies. The wait ends on the handler's notify,
        // after 50000 ms, or with an exception, which returns the force-abort result.
        synchronized (this) {
            try {
                this.wait(50000);
            } catch (Exception ex) {
                if (errorMessage == null)
                    errorMessage = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
                errorMessage = sharedConstants.FORCE_ABORT;
                return errorMessage;
            } finally {
                // Cleanup is posted to the main thread after every wait, so a page still running
                // its script is stopped whatever the outcome.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (scraper != null) {
                            if (scraper.isProcesingScriptNow) scraper.clean();
                        }
                    }
                });
            }
        }

        // Measured so that a wait which ran the full 50000 ms can be told apart from one woken by
        // a reported error.
        long time = System.currentTimeMillis() - start;
        if (track.getDirectUri() == null) {
            if (errorMessage != sharedConstants.FORCE_ABORT) {
                // For example, with no console reply the wait returns at about 50000 ms and the
                // result becomes the timeout string; an error reply after 8 s keeps the page's
                // error instead.
                if (time >= 50000) {
                    errorMessage = sharedConstants.TIME_OUT_EXCEPTION;
                }
                debugMessage.append(track.getPath()).append(sharedConstants.DEBUG_DELIMITER).append(errorMessage).append(sharedConstants.DEBUG_DELIMITER).append(requestStepByStepBuffer).append(sharedConstants.DEBUG_DELIMITER).append(consoleMessageBuffer);
            }
        }
        return errorMessage;
    }

    private final int WEB_LOAD_MAX_TIME = 50000;
    private ServerConstants serverConstants = new ServerConstants();


    /**
     * Owns the WebView and the track being resolved; all its methods run on the main thread.
     */
    private final class Belozub {


        private WebView webView = null;
        private RemoteTrack track;
        private boolean isProcesingScriptNow = false;


        /**
         * Loading about:blank replaces the page, which also ends the injected polling timer;
         * WebView errors here are ignored.
         */
        private void clean() {
            consoleMessageBuffer = null;
            isProcesingScriptNow = false;
            try {
                webView.stopLoading();
                webView.loadUrl("about:blank");
            } catch (Exception e) {

            }
            System.gc();

        }

        /**
         * Stores the track for the page callbacks before loading, since onPageFinished reads its
         * path.
         */
        private void initNewZZ(final RemoteTrack track, String baseUrl) {
            requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("5lQWuAnJXFAWPcASDllUV9EVJIxRclUDU1AUDBgWZlATOwgB");
            this.track = track;
            try {
                // Settings and both clients are applied only when the WebView is first built;
                // later calls just load the base URL again.
                if (webView == null) {

                    webView = new WebView(RingtoneApplication.getApplicationInstance().getCurrentActivity());
                    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setGeolocationEnabled(false);
                    webView.getSettings().setUserAgentString(sharedConstants.ua.getUserAgentForYT());
                    webView.setWebChromeClient(wcClient);
                    webView.setWebViewClient(wvClient);
                }
                webView.loadUrl(baseUrl);
                // Set after loading starts, so cancelRequest and the cleanup know a script may be
                // running.
                isProcesingScriptNow = true;
                requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("p0lC9V3cQB1AcdVEDhVWcdBVIUkQclUXH0VBDxlWXxASadlA");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        private WebChromeClient wcClient = new WebChromeClient() {


            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Utils.logForDebug(LOG_TAG, "CONSOLE " + consoleMessage.message());
                if (consoleMessageBuffer == null)
                    consoleMessageBuffer = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");

                consoleMessageBuffer += consoleMessage.message() + ErrorReporter.getInstance().decodeString("/tgW0FScBUAUYlFRDplUb9EVaFREclEXEklUDZVVV9wFZ5FU");
                String s = consoleMessage.message();
                // the injected script reports the link or the error through prefixed console messages
                if (s.startsWith("zzzzzzzz")) {
                    requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("5tVD+ZiIHMVBPQAFD9lUMcBVNM0Qcl0DEowBDNAWV9gGclwW");
                    // The text after the prefix is the href the script found, for example
                    // "zzzzzzzzabc" yields "abc".
                    String link = consoleMessage.message().substring("zzzzzzzz".length());
                    treatLink(link);
                    // notify needs the monitor of the same object performRequest waits on, hence
                    // the block on the outer instance.
                    synchronized (Mp3YoutubeDownload.this) {
                        try {
                            Mp3YoutubeDownload.this.notify();
                        } catch (Exception e) {
                        }
                    }
                    return true;
                } else if (s.startsWith("eeeeeeee")) {
                    // The page's feedback text goes into the step trace, while the result is the
                    // localized error string.
                    requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("6dVX4VnIQVwAcdFFDhlAZZBVVJ0Rcl0WSxFXDV1WV5AGe5gW") + consoleMessage.message().substring("eeeeeeee".length());
                    errorMessage = RingtoneApplication.getApplicationInstance().getCustomString(R.string.rrero);
                    synchronized (Mp3YoutubeDownload.this) {
                        try {
                            Mp3YoutubeDownload.this.notify();
                        } catch (Exception e) {
                        }
                    }
                    return true;
                }
                // Returning true marks every console message as handled, including unprefixed ones
                // such as "JJJJJ".
                return true;
            }
        };

        private WebViewClient wvClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Utils.logForDebug(LOG_TAG, "PAGE FINISHED " + url);
                requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("y9lD8ZnfAYwBNEFQDhVBZxEVdJRTcl0XAsgVDFwDHs1HOslV");

                // After a cancel the script is not injected, and only the abort result is stored.
                if (requestWasForceAborted) {
                    errorMessage = sharedConstants.FORCE_ABORT;
                    return;
                }
                requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("psgCuYXJAAVWbdVFDx1AL8EVKUxEclkVZ5QUDZAXYp1FallU");


                // Injection waits for page load so the form elements the script looks up already
                // exist.
                webView.loadUrl(serverConstants.getJSInject(track.getPath()));


            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.logForDebug(LOG_TAG, "URL " + url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        };




        /**
         * Stores the link on the track, marks the script done and stops loading.
         */
        private void treatLink(String downloadable) {
            if (downloadable == null) {
                errorMessage = ErrorReporter.getInstance().decodeString("8tlW7NnIDYFVbNgEDBVBeZBVdZEEcl0DXxlBDFFDYllGVpgU") + downloadable;
            } else {
                track.directLink = downloadable;
            }
            isProcesingScriptNow = false;
            webView.stopLoading();


        }

        private boolean isProcessingScriptNow() {
            return isProcesingScriptNow;
        }
    }


    /**
     * Holds the page address and the id for this helper; unlike the other helper it also builds
     * the injected script.
     */
    private class ServerConstants {
        private final String BASE_URL = ErrorReporter.getInstance().decodeString("41wW4VXJQV1VNAAQD5VVLYBVV1kRclEWAolADZwWVtlGOolV");


        /**
         * The id passed to the superclass.
         */
        private final static int SERVER_ID = 4;

        /**
         * Returns a javascript: URL wrapping everything in one function called at once.
         */
        public String getJSInject(String path) {
            StringBuilder sb = new StringBuilder();
            sb.append("javascript:");
            sb.append(" (function() {");

            sb.append("document.getElementsByClassName(\"form-control\")[0].id=\"formaa\";");
            // Backslashes are escaped before quotes so the added escapes are not escaped again;
            // path a'b becomes a\'b and stays inside the single-quoted literal. The input event
            // lets the page notice the new value.
            sb.append("var inp = document.getElementById(\'formaa\');\n" +
                    "  var ev = new Event('input');\n" +
                    "  inp.value =inp.value + '").append(String.valueOf(path).replace("\\", "\\\\").replace("'", "\\'")).append("';\n" +
                    "  inp.dispatchEvent(ev);");

            sb.append("document.getElementsByClassName(\"btn btn-primary rounded-right\")[0].id=\"subbb\";");
            // The submit button is clicked 10 ms after the value is set.
            sb.append("setTimeout(function() { document.getElementById(\"subbb\").click(); }, 10);");

            // Every 1000 ms: if the result button has an href, it is logged with the link prefix
            // and polling stops. A result button without an href is clicked again. A visible
            // invalid-feedback element is logged with the error prefix and also stops polling.
            sb.append("var myVar = setInterval(myTimer, 1000);\n" +
                    "function myTimer() {\n" +
                    "   var kk=document.getElementsByClassName(\"btn btn-primary\")[0];" +
                    "   if(kk!=null){" +
                    "       kk.id=\"llll\";" +
                    "       var zz=kk.getAttribute(\"href\");" +
                    "       if(zz!=null){console.log(\"zzzzzzzz\"+zz); clearInterval(myVar);}" +
                    "       else { console.log(\"JJJJJ\"); kk.click(); }" +
                    "   }" +
                    "   var ff=document.getElementsByClassName(\"invalid-feedback\")[0];" +
                    "   if(ff!=null&&ff.offsetParent!=null){console.log(\"eeeeeeee\"+ff.innerHTML); clearInterval(myVar);}}");

            sb.append("}) ();");

            String s = sb.toString();
            return s;
        }


    }


}
