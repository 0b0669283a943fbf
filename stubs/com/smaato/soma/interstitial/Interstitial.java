/*
 * Stand-in for the Smaato SOMA ad SDK, which no registry serves: it loads no ad and answers
 * every request with "no ad", so that the app's own ad code runs.
 */
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class Interstitial {
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;

    public Interstitial(Context context) {
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Reports, on the main thread, that no ad could be loaded. */
    public void asyncLoadNewBanner() {
        // Always fails here; the SDK requests an ad and calls onReadyToShow once one loads.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onFailedToLoadAd();
            }
        });
    }

    public boolean isInterstitialReady() {
        return false;
    }

    public boolean isReadyToShow() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
        listener = null;
    }
}
