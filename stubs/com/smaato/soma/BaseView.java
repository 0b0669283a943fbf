/*
 * Stand-in for the Smaato SOMA ad SDK, which no registry serves: it loads no ad and answers
 * every request with "no ad", so that the app's own ad code runs.
 */
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.smaato.soma.bannerutilities.constant.BannerStatus;

import java.util.ArrayList;
import java.util.List;

public class BaseView extends RelativeLayout {
    private final AdSettings adSettings = new AdSettings();
    private final List<AdListenerInterface> listeners = new ArrayList<>();
    private boolean destroyed;

    public BaseView(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void addAdListener(AdListenerInterface listener) {
        listeners.add(listener);
    }

    /**
     * Empty here, so landing-page callbacks never come.
     */
    public void setBannerStateListener(BannerStateListener listener) {
    }

    public void setLocationUpdateEnabled(boolean enabled) {
    }

    /**
     * Auto reload is ignored here; the SDK reloads banners on a timer.
     */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    public void setAutoReloadFrequency(int seconds) {
    }

    /** Reports, on the main thread, that no ad is available. */
    public void asyncLoadNewBanner() {
        // No ad is requested here; the SDK fetches one over the network.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) {
                return;
            }
            for (AdListenerInterface listener : new ArrayList<>(listeners)) {
                listener.onReceiveAd(this, NO_AD);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listeners.clear();
    }

    static final ReceivedBannerInterface NO_AD = new ReceivedBannerInterface() {
        @Override
        public BannerStatus getStatus() {
            return BannerStatus.ERROR;
        }

        @Override
        public String getErrorMessage() {
            return "no ad";
        }

        @Override
        public ErrorCode getErrorCode() {
            return ErrorCode.NO_AD_AVAILABLE;
        }
    };
}
