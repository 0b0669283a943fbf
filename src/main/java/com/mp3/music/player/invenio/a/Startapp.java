/*
 * Answers every Advertiser request by reporting failure straight back to BannerManager, tagged
 * with the matching banner type and a fixed reason, so the manager can move on at once. Showing a
 * full-screen ad always returns false, and there is nothing to release.
 */
package com.mp3.music.player.invenio.a;

import com.mp3.music.player.invenio.HasAdvertisingActivity;

/**
 * The StartApp adapter, BannerManager's default. The StartApp SDK isn't on the class path, so
 * every request is reported as failed and the manager moves on to the next advertiser.
 */
class Startapp extends Advertiser {
    private static final String NO_SDK = "startapp sdk unavailable";

    Startapp(HasAdvertisingActivity context, String[] info, BannerManager manager, AdvertiserConstants constants) {
        super(context, info, manager, constants);
    }

    private void fail(int requestId, int bannerType) {
        // The report is made synchronously, so the manager's completion handling runs inside the
        // request call itself.
        adWorker.onBannerRequestCompleted(BannerManager.REQUEST_STATUS_FAILED, requestId, bannerType, this, NO_SDK);
    }

    @Override
    protected void showInAppBanner_(int requestId) {
        fail(requestId, BannerManager.IN_APP_BANNER);
    }

    @Override
    protected void cacheFullScreenBanner_(int requestId) {
        fail(requestId, BannerManager.INTERSTITAL_BANNER);
    }

    @Override
    protected void showMediumRectangle_(int requestId) {
        fail(requestId, BannerManager.MEDIUM_RECTANGLE);
    }

    @Override
    protected void showAnotherAdType_(int requestId) {
        fail(requestId, BannerManager.ANOTHER_TYPE_BANNER);
    }

    @Override
    protected void cacheFullScreenBannerOnBackPress(int requestId) {
        // Back-press requests fail under their own type, BACK_PRESS_INTERSTITAL, not the ordinary
        // full-screen one.
        fail(requestId, BannerManager.BACK_PRESS_INTERSTITAL);
    }

    @Override
    protected boolean showFullScreenBanner_(boolean onBackPress) {
        return false;
    }

    @Override
    protected void destroyAdvertiserPartially(int bannerType) {
    }
}
