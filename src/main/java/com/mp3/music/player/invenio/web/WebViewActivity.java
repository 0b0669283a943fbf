/*
 * Shows one web page inside an advertising-enabled activity, taking the address from the intent
 * extra stored under URL_TO_LOAD. onCreate sets the ad tag, theme and window feature before
 * super.onCreate. It then inflates the layout, enables JavaScript and keeps link navigation inside
 * the same WebView.
 */
package com.mp3.music.player.invenio.web;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.NoFaviconWebViewClient;

public class WebViewActivity extends HasAdvertisingActivity {
    public static final String URL_TO_LOAD = "utl__";

    public static final String ACTIVITY_ADVERTISING_TAG = "A";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ADVERTISING_TAG = ACTIVITY_ADVERTISING_TAG;
        // The theme and the no-title feature must be set before super.onCreate and setContentView,
        // because requestWindowFeature fails once content has been added.
        setTheme(RingtoneApplication.getApplicationInstance().getCustomTheme());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        String title = (String) getSupportActionBar().getTitle();
        // Appends a fixed version label to whatever title the action bar already shows.
        title += " v.3.1.4(114)";
        getSupportActionBar().setTitle(title);
        setContentView(R.layout.web_activity);
        WebView view = findViewById(R.id.wv);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new NoFaviconWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the clicked link in this same WebView instead of handing it to another
                // app.
                view.loadUrl(url);
                return false;
            }
        });
        String utl = getIntent().getStringExtra(URL_TO_LOAD);
        if (utl == null) {
            finish();
        }
        view.loadUrl(utl);
    }
}
