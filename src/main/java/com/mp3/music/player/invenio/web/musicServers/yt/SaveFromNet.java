/*
 * Resolves a direct media link for a track by loading a converter web page in an off-screen
 * WebView, injecting a script that fills in and submits the page's form, and reading the result
 * back from the page's console output. performRequest posts the WebView work to the main thread,
 * then blocks the calling thread on this object's monitor for up to 40 seconds. The console
 * handler either stores the link in the track or sets an error, and then calls notify to wake that
 * thread. The fields errorMessage, consoleMessageBuffer and requestStepByStepBuffer are shared
 * between the two threads. checkLink later probes the stored link over HTTP and, when it lands on
 * a joiner URL, replaces it with a link taken from that URL's query.
 */
package com.mp3.music.player.invenio.web.musicServers.yt;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.models.RemoteTrack;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.NoFaviconWebViewClient;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.CustomHttpClient;

public class SaveFromNet extends YoutubeHelper {
	/**
	 * Set by the console handler or by the wait in performRequest, and returned by performRequest;
	 * null means no error was recorded.
	 */
	private String errorMessage = null;
	/**
	 * Collects every console message the page prints, so the debug report built when no link is
	 * found can include them.
	 */
	private String consoleMessageBuffer;
	/**
	 * Trail of encoded step markers, appended as the request moves forward; it goes into
	 * debugMessage on failure, so the last step reached can be seen there.
	 */
	private String requestStepByStepBuffer;
	/**
	 * Created lazily inside the main-thread runnable and then reused, so its WebView is built only
	 * on the first request.
	 */
	private WebScriptRunner webScriptRunner = null;

	/**
	 * Milliseconds performRequest waits for the page script; an elapsed time at or above this is
	 * reported as a timeout.
	 */
	private final int WEB_LOAD_MAX_TIME = 40000;
	private ScriptConfig scriptConfig;

	private class ScriptConfig {
		private final String BASE_URL = ErrorReporter.getInstance().decodeString("/tlW7VHdUd1UeRVFDpwBddBVeVERclEDH8VADNACWpFGLswU");

		/**
		 * Builds a javascript: URL that puts the link into the page's first input and submits the
		 * first form. It then polls every second: a non-joiner href in the result box is logged
		 * with the prefix "zzzzzzz". For a joiner href, the first non-joiner href in the drop-down
		 * link group is logged instead. A "result-box simple center" element makes it log
		 * "wtfffff". Each of these stops the timer. onConsoleMessage matches exactly these
		 * prefixes.
		 */
		private String getJSInject(String link) {
			// Escape the link so it cannot break out of the JS string literal
			String escapedLink = link == null ? null : link.replace("\\", "\\\\").replace("\"", "\\\"");
			return "javascript: (function() {var form = document.getElementsByTagName('form')[0];document.getElementsByTagName('input')[0].value= \"" + escapedLink + "\";form.submit(); var myVar = setInterval(myTimer, 1000);\n" +
					"function myTimer() {\n" +
					"var link = document.getElementsByClassName(\"def-btn-box\")[0];\n" +
					"if(link !=null){var kkk = link.getElementsByTagName('a')[0];\n" +
					"if(kkk != null){var href = kkk.getAttribute(\"href\");if(href != null){ if(href.includes(\"https://converter.savefrom.net/joiner?\")){" +
					"var linkGroup = document.getElementsByClassName(\"drop-down-box\")[0].getElementsByClassName(\"link-group\")[0];if(linkGroup!=null){var kk = linkGroup.getElementsByTagName('a');for (var i = 0; i < kk.length; i++){var zz = kk[i].getAttribute(\"href\");if(zz.includes(\"https://converter.savefrom.net/joiner?\")){}else{console.log(\"zzzzzzz\"+zz); clearInterval(myVar);break;}}}} " +
					"else {console.log(\"zzzzzzz\"+href); clearInterval(myVar)}}}}if(document.getElementsByClassName(\"result-box simple center\")[0] != null){console.log(\"wtfffff\");  clearInterval(myVar);}}}) ();";
		}
	}

	private final class WebScriptRunner {
		private RemoteTrack track;
		private WebView webView = null;
		/**
		 * True from the page load in startScript until treatLink or clean runs; cancelRequest only
		 * calls clean while this is set.
		 */
		private boolean isProcessingScript = false;

		private WebChromeClient chromeClient = new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage cmsg) {
				if (consoleMessageBuffer == null)
					consoleMessageBuffer = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
				consoleMessageBuffer += cmsg.message() + ErrorReporter.getInstance().decodeString("/tgW0FScBUAUYlFRDplUb9EVaFREclEXEklUDZVVV9wFZ5FU");
				String msg = cmsg.message();
				if (msg.startsWith("zzzzzzz")) {
					requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("5tVD+ZiIHMVBPQAFD9lUMcBVNM0Qcl0DEowBDNAWV9gGclwW");
					String link = cmsg.message().substring(7);
					treatLink(link);
					// treatLink has already stored the link, so the thread woken here sees it;
					// notify must hold the monitor of the outer instance, the same object
					// performRequest waits on.
					synchronized (SaveFromNet.this) {
						try {
							SaveFromNet.this.notify();
						}catch (Exception e){

						}
					}
					return true;
				} else if (msg.contains("wtfffff")) {
					// The page showed its failure box, so the request ends with no link and a
					// "temporarily not working" error instead of waiting out the full timeout.
					requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("/lVCtYyfRF1UNMgQD9FVY9EVZBhQclkVX5QXDNFWQ51SfhVV");
					errorMessage = sharedConstants.HELPER_IS_NOT_WORKING_TEMPORARILY;
					synchronized (SaveFromNet.this) {
						try {
							SaveFromNet.this.notify();
						}catch (Exception e){

						}
					}
					return true;
				}

				return true;
			}
		};

		private WebViewClient viewClient = new NoFaviconWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("y9lD8ZnfAYwBNEFQDhVBZxEVdJRTcl0XAsgVDFwDHs1HOslV");
				// Skip the script if the request was already aborted
				if (requestWasForceAborted) {
					errorMessage = sharedConstants.FORCE_ABORT;
				} else {
					requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("psgCuYXJAAVWbdVFDx1AL8EVKUxEclkVZ5QUDZAXYp1FallU");
					webView.loadUrl(scriptConfig.getJSInject(track.getPath()));
				}
			}

		};

		/**
		 * Drops the console log and replaces the page with about:blank, so the page's polling
		 * timer goes away with it; WebView exceptions are ignored.
		 */
		private void clean() {
			consoleMessageBuffer = null;
			isProcessingScript = false;
			try {
				webView.stopLoading();
				webView.loadUrl("about:blank");
			} catch (Exception e) {

			}
			System.gc();
		}

		/**
		 * The WebView is configured only on first use, with JavaScript enabled and network images
		 * blocked; after that, each call only loads the base URL. The script itself is injected
		 * later, by onPageFinished. An exception here is only printed, which leaves the waiting
		 * thread to run into its timeout.
		 */
		private void startScript(RemoteTrack track, String baseUrl) {
			requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("5lQWuAnJXFAWPcASDllUV9EVJIxRclUDU1AUDBgWZlATOwgB");
			this.track = track;
			try {
				if(webView == null) {
					webView = new WebView(RingtoneApplication.getApplicationInstance());
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

					webView.getSettings().setJavaScriptEnabled(true);
					webView.getSettings().setAllowFileAccess(true);
					webView.getSettings().setBlockNetworkImage(true);
					webView.getSettings().setGeolocationEnabled(false);
					webView.setWebChromeClient(chromeClient);
					webView.setWebViewClient(viewClient);
				}
				webView.loadUrl(baseUrl);
				isProcessingScript = true;
				requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("p0lC9V3cQB1AcdVEDhVWcdBVIUkQclUXH0VBDxlWXxASadlA");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * A null link becomes an error message, and otherwise becomes the track's direct link;
		 * either way, loading stops so no further page work runs.
		 */
		private void treatLink(String tmpUrl) {
			if(tmpUrl == null) {
				errorMessage = ErrorReporter.getInstance().decodeString("8tlW7NnIDYFVbNgEDBVBeZBVdZEEcl0DXxlBDFFDYllGVpgU") + tmpUrl;
			} else {
				track.directLink = tmpUrl;
			}
			isProcessingScript = false;
			webView.stopLoading();
		}

		private boolean isProcessingScriptNow() {
			return isProcessingScript;
		}
	}

	SaveFromNet(YTS.ServerConstants config) {
		super(config, 3);
		scriptConfig = new ScriptConfig();
	}

	@Override
	public void cancelRequest() {
		super.cancelRequest();
		if(webScriptRunner != null && webScriptRunner.isProcessingScriptNow())
			webScriptRunner.clean();
	}

	@Override
	public long getWaitTimeInCaseOfFailure() {
		return 2000;
	}

	@Override
	String performRequest(final RemoteTrack track, String query) {
		requestWasForceAborted = false;

		track.___format = ".webm";
		errorMessage = null;
		consoleMessageBuffer = null;
		requestStepByStepBuffer = ErrorReporter.getInstance().decodeString("5pAAoQHJGEAAedFFD1gVcxEVZdBRcl0XRZlVDdwXDI1GOgVA");
		final HasAdvertisingActivity currentActivity = RingtoneApplication.getApplicationInstance().getCurrentActivity();
		requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("oYFD0JHcDEFASFVRDpgAJYBVexkRcl0VD8VBD1lXT51TOsFA");
		Runnable runnable = new Runnable() {
			@Override
			public void run() {


				if (webScriptRunner == null)
					webScriptRunner = new WebScriptRunner();

				webScriptRunner.startScript(track, scriptConfig.BASE_URL);
			}
		};

		// The WebView must be created and driven on the main thread, so the runnable goes through
		// the current activity, or else through the main looper after 100 ms.
		if (currentActivity != null) {
			currentActivity.runOnUiThread(runnable);
		} else {
			(new Handler(Looper.getMainLooper())).postDelayed(runnable, 100);
		}

		requestStepByStepBuffer += ErrorReporter.getInstance().decodeString("p0lD0NndGQAWTdwRD9VUL8EVfJ0EclUDVtQXDFQVT11ScdFA");
		long startTime = System.currentTimeMillis();
		synchronized (this) {
			try {
				// Returns on notify from the console handler or after 40000 ms, whichever comes
				// first.
				this.wait(WEB_LOAD_MAX_TIME);
			} catch (Exception e) {
				// An interrupted wait tears down any running script and always ends with
				// FORCE_ABORT.
				if(webScriptRunner != null && webScriptRunner.isProcessingScript) {
					webScriptRunner.clean();
				}
				if (errorMessage == null)
					errorMessage = ErrorReporter.getInstance().decodeString("vglC49XIGIQWShFQDlVWU9EVYR0RclkXRlAXDxVCCIlSct1B");
				errorMessage = sharedConstants.FORCE_ABORT;
				return errorMessage;
			}
		}
		long finishTime = System.currentTimeMillis();
		// With no link and no abort, the elapsed time decides the error: 40000 ms or more becomes
		// TIME_OUT_EXCEPTION, while a wake-up after, say, 12000 ms keeps the handler's error.
		// Path, error, step trail, console log and time then go into debugMessage.
		if (track.getDirectUri() == null && errorMessage != sharedConstants.FORCE_ABORT) {
			if ((finishTime - startTime) >= WEB_LOAD_MAX_TIME) {
				errorMessage = sharedConstants.TIME_OUT_EXCEPTION;
			}
			debugMessage.append(track.getPath())
					.append(sharedConstants.DEBUG_DELIMITER).append(errorMessage)
					.append(sharedConstants.DEBUG_DELIMITER).append(requestStepByStepBuffer)
					.append(sharedConstants.DEBUG_DELIMITER).append(consoleMessageBuffer)
					.append(sharedConstants.DEBUG_DELIMITER).append(" time:").append(finishTime - startTime);
		}
		return errorMessage;

	}

	@Override
	public boolean checkLink(RemoteTrack track) {
		boolean result = true;

		client.createRequest(new CustomHttpClient.RequestData(1, track.directLink));
		try {
			client.setFollowRedirects(true);
			client.execute();
			debugMessage.append(sharedConstants.DEBUG_DELIMITER)
					.append("ch_link").append(": ")
					.append(client.getResponseCode()).append("; cl: ")
					.append(client.getContentLength());

			Utils.logForDebug(LOG_TAG, " response "+client.getResponseCode()+" CL "+client.getContentLength()+
					"  "+client.getHeader("location")+"  "+client.getURL());
			Log.v("T", "" + client.getResponseCode());

			if (client.getURL() != null && client.getURL().toString().contains("converter.savefrom.net/joiner")) {
				Uri uri = Uri.parse(client.getURL().toString());
				String tempUrl = uri.getQueryParameter("a");
				if (tempUrl == null) {
					tempUrl = uri.getQueryParameter("v");
				}
				try {
					// Ends the first request before the client is reused for the extracted URL.
					client.abortRequest();
				} catch (Exception e) {
				}

				client.createRequest(new CustomHttpClient.RequestData(1, tempUrl));
				client.setFollowRedirects(true);
				client.execute();
				if (client.getResponseCode() != 200)
					result = false;

				Utils.logForDebug(LOG_TAG, ">>>>>>>>>>> " + tempUrl);

				if (result == true)
					track.directLink = tempUrl;
			} else {
				if (client.getResponseCode() != 200)
					result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// Runs on every path, so each call leaves the client with its request aborted.
				client.abortRequest();
			} catch (Exception e) {
			}
		}

		return result;
	}
}
