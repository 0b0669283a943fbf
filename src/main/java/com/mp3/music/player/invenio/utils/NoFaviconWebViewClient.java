/*
 * Short-circuits favicon fetches in a WebView. Any request whose path ends in favicon.ico, in any
 * letter case, gets an empty image response, and every other request goes to the default handling.
 */
package com.mp3.music.player.invenio.utils;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;

/**
 * A WebViewClient that answers the page's favicon requests with an empty response, so that no
 * request goes out for them.
 */
public class NoFaviconWebViewClient extends WebViewClient {

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request.getUrl() != null && request.getUrl().getPath() != null
                && request.getUrl().getPath().toLowerCase().endsWith("favicon.ico")) {
            // A null encoding and an empty stream give the page a zero-byte icon instead of a
            // network request.
            return new WebResourceResponse("image/x-icon", null, new ByteArrayInputStream(new byte[0]));
        }
        return super.shouldInterceptRequest(view, request);
    }
}
