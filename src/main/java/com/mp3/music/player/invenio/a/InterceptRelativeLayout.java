/*
 * Reports a finished touch on its child ad to the advertiser last set on it, along with the banner
 * type given at that time, without taking the touch away from the child.
 */
package com.mp3.music.player.invenio.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Holds an ad. A touch on it marks the advertiser's banner as clicked, so the banner is destroyed
 * when the user comes back (BannerManager.destroyBannerAfterClick); the touch still reaches the ad.
 */
public class InterceptRelativeLayout extends RelativeLayout {
    private Advertiser advertiser;
    /**
     * Stays -1 until setAdvertiser is called; with no advertiser set, touches are not reported.
     */
    private int bannerType = -1;

    public InterceptRelativeLayout(Context context) {
        super(context);
    }

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdvertiser(Advertiser advertiser, int bannerType) {
        this.advertiser = advertiser;
        this.bannerType = bannerType;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Only the lifting of a finger counts, so one tap is reported once; returning false leaves
        // the whole gesture to the child views.
        if (advertiser != null && event.getActionMasked() == MotionEvent.ACTION_UP)
            advertiser.onBannerClicked(bannerType);
        return false;
    }
}
