/*
 * Holds what every ad network adapter shares: the screen, the BannerManager it reports to, the
 * parsed server entry and per-type click flags. Subclasses implement the request, show and
 * per-type destroy methods. InterceptRelativeLayout reports a tap on a banner, which sets a flag;
 * the destroy...IfWasClicked methods later clear that flag and tear down only that banner type.
 */
package com.mp3.music.player.invenio.a;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.HasAdvertisingActivity;

/**
 * Common base of the ad network adapters that BannerManager drives. The server entry of an
 * advertiser is "name|id|secondary ids|third id": its name, the publisher id, the banner ids and
 * the interstitial id.
 */
public abstract class Advertiser {
    /**
     * Evaluated at construction, so each subclass logs under its own simple class name.
     */
    protected String LOG_TAG = getClass().getSimpleName();
    protected HasAdvertisingActivity mContext;
    protected BannerManager adWorker;
    protected AdvertiserConstants advertiserConstants;
    protected String advertiserName;
    protected String advertiserId;
    protected String secondaryAdvertisingParam;
    protected String thirdAdvertisingParam;

    /**
     * Package-private for BannerManager to read and set; nothing in this class changes them.
     */
    boolean interstitalWasAlreadyShown = false;
    boolean fsOnBackPressWasShown = false;
    private boolean smallBannerClicked = false;
    private boolean mediumRectangleClicked = false;

    protected Advertiser(HasAdvertisingActivity context, String[] info, BannerManager manager,
                         AdvertiserConstants advertiserConstants) {
        this.mContext = context;
        this.adWorker = manager;
        this.advertiserConstants = advertiserConstants;
        // Missing parts of a short entry become "" for the name and null for the rest, so a
        // one-element entry leaves the id and both ad parameters null.
        advertiserName = info.length > 0 ? info[0] : "";
        advertiserId = info.length > 1 ? info[1] : null;
        secondaryAdvertisingParam = info.length > 2 ? info[2] : null;
        thirdAdvertisingParam = info.length > 3 ? info[3] : null;
    }

    public String getAdvertiserName() {
        return advertiserName;
    }

    /**
     * Each request method reports its outcome to adWorker with the given requestId, as Startapp
     * does through onBannerRequestCompleted.
     */
    protected abstract void showInAppBanner_(int requestId) throws Exception;

    protected abstract void cacheFullScreenBanner_(int requestId);

    protected abstract void showMediumRectangle_(int requestId);

    protected abstract void showAnotherAdType_(int requestId) throws Exception;

    protected abstract void cacheFullScreenBannerOnBackPress(int requestId);

    protected abstract boolean showFullScreenBanner_(boolean onBackPress);

    /**
     * bannerType is one of BannerManager's type constants; destroyAdvertiser calls this for every
     * value from IN_APP_BANNER to MEDIUM_RECTANGLE, so those constants must form one contiguous
     * range.
     */
    protected abstract void destroyAdvertiserPartially(int bannerType);

    /** Releases every ad this advertiser holds. */
    public void destroyAdvertiser(int silentRequestId) {
        for (int type = BannerManager.IN_APP_BANNER; type <= BannerManager.MEDIUM_RECTANGLE; type++)
            destroyAdvertiserPartially(type);
        // The holder belongs to the manager and can be null; its views are removed after the
        // per-type teardown.
        if (adWorker.inAppBannerViewHolder != null)
            adWorker.inAppBannerViewHolder.removeAllViews();
    }

    public void changeOrientation() {
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
    }

    /** Marks a banner of this advertiser as tapped, so it is replaced when the user comes back. */
    void onBannerClicked(int bannerType) {
        // The medium rectangle has its own flag; every other type counts as the small banner.
        if (bannerType == BannerManager.MEDIUM_RECTANGLE)
            mediumRectangleClicked = true;
        else
            smallBannerClicked = true;
    }

    public void destroySmallBannerIfWasClicked() {
        if (smallBannerClicked) {
            // Cleared before the teardown, so a second call does nothing until there is another
            // tap.
            smallBannerClicked = false;
            destroyAdvertiserPartially(BannerManager.IN_APP_BANNER);
            if (adWorker.inAppBannerViewHolder != null)
                adWorker.inAppBannerViewHolder.removeAllViews();
        }
    }

    public void destroyMRBannerIfWasClicked() {
        if (mediumRectangleClicked) {
            mediumRectangleClicked = false;
            destroyAdvertiserPartially(BannerManager.MEDIUM_RECTANGLE);
            // The medium rectangle's view lives in the screen, not in the manager's holder, so the
            // screen removes it.
            mContext.removeMediumRectangleView();
        }
    }

    /** Puts the banner into the in-app banner holder, replacing what was there. */
    protected void insertSmallBanner(View banner, int requestId, RelativeLayout.LayoutParams params) {
        InterceptRelativeLayout holder = adWorker.inAppBannerViewHolder;
        if (holder == null)
            return;
        // A view can have only one parent, so a banner still attached elsewhere is detached first;
        // otherwise addView would throw IllegalStateException.
        if (banner.getParent() != null)
            ((android.view.ViewGroup) banner.getParent()).removeView(banner);
        holder.removeAllViews();
        holder.addView(banner, params);
        // Registering this advertiser on the holder is what lets a later tap mark the small banner
        // as clicked.
        holder.setAdvertiser(this, BannerManager.IN_APP_BANNER);
        holder.setVisibility(View.VISIBLE);
    }
}
