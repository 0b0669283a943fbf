/*
 * Drives the Smaato SDK for three ad kinds: a small in-app banner, a medium rectangle and an
 * interstitial. The constructor turns the id strings inherited from Advertiser into publisher and
 * adspace ids, or sets advertiserFailed, which makes every later request fail at once. Each
 * request ends in adWorker.onBannerRequestCompleted, with 1 on success paths and 2 on failure
 * paths, plus an ad type code: 0 for the small banner, 4 for the medium rectangle, 1 and 3 for the
 * interstitial. destroyAdvertiserPartially uses the same codes to drop the matching SDK object.
 * The small banner retries with other sizes through onBannerFailed, resolveBannerSize and
 * resolveAdspavce.
 */
package com.mp3.music.player.invenio.a;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.utils.Utils;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.smaato.soma.BaseView;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.smaato.soma.interstitial.Interstitial;
import com.smaato.soma.interstitial.InterstitialAdListener;

public class Smaato extends Advertiser {

    /**
     * Passed as the message of failures caused by a failed init rather than by an SDK error.
     */
    public static final String SKIP_DEBUG = "RRRRR";

    /**
     * Parsed adspace ids below this value are replaced by -1, which the size logic treats as "no
     * id".
     */
    private final int ID_THRESHOLD_VALUE = 0;

    private String idDelimiter = "__";
    /**
     * Stays -1 unless the secondary parameter holds a single id without the delimiter; when set,
     * it forces the XXLARGE size and this adspace.
     */
    private long ____inappBannerId = -1;

    private long publisherId;
    private long interstitialId;

    private long inAppRegular;
    private long inAppLeaserboard;
    private long inAppMediumRectangle;

    private BannerView inAppBanner;
    private BannerView mediumRectangle;
    private Interstitial interstitial;

    /**
     * Checked first by every request method, so a failed init never reaches the SDK.
     */
    boolean advertiserFailed = false;

    private RelativeLayout.LayoutParams params;

    protected Smaato(HasAdvertisingActivity context, String[] ids, BannerManager manager, AdvertiserConstants advertiserConstants) {
        super(context, ids, manager, advertiserConstants);

        // Below Android 6.0 (API 23) the advertiser is marked failed and no ids are parsed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            advertiserFailed = true;
            return;
        }

        // Starts at 50dp in pixels, e.g. 100px at density 2.0; resolveAdspavce changes its height
        // before each banner insert.
        params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density));

        try {
            Log.e("ZZZZZZ", " advertiserId "+ advertiserId);
            // A non-numeric publisher or interstitial id throws here, and the outer catch marks
            // the advertiser failed.
            publisherId = Long.valueOf(advertiserId);
            interstitialId = Long.valueOf(thirdAdvertisingParam);
            try {
                // With the delimiter, the ids are read in the order medium rectangle, leaderboard,
                // regular, e.g. "111__-5__333" gives 111, -1 and 333; a missing or bad part
                // becomes -1 on its own without affecting the others.
                if (secondaryAdvertisingParam.contains(idDelimiter)){
                    Utils.logForDebug(LOG_TAG, "CONTAINS DELIM ");
                    String[] split = secondaryAdvertisingParam.split(idDelimiter);
                     try {
                        inAppMediumRectangle = Long.parseLong(split[0]);
                        if (inAppMediumRectangle < ID_THRESHOLD_VALUE)
                            inAppMediumRectangle = -1;
                    } catch (Exception e){
                        e.printStackTrace();
                        inAppMediumRectangle = -1;
                    }
                    try {
                        inAppLeaserboard = Long.parseLong(split[1]);
                        if (inAppLeaserboard < ID_THRESHOLD_VALUE)
                            inAppLeaserboard = -1;
                    } catch (Exception e){
                        e.printStackTrace();
                        inAppLeaserboard = -1;
                    }
                    try {
                        inAppRegular = Long.parseLong(split[2]);
                        if (inAppRegular < ID_THRESHOLD_VALUE)
                            inAppRegular = -1;
                    } catch (Exception e){
                        e.printStackTrace();
                        inAppRegular = -1;
                    }
                } else {
                    // Without the delimiter, the single id serves both as the fixed banner id and
                    // as the medium rectangle id.
                    ____inappBannerId = Long.parseLong(secondaryAdvertisingParam);
                    inAppMediumRectangle = ____inappBannerId;
                }
            } catch (Exception e){
                e.printStackTrace();
                inAppMediumRectangle = -1;
                inAppLeaserboard = -1;
                inAppRegular = -1;
               // The same string is parsed again here, so a parse failure throws into the outer
               // catch, which marks the advertiser failed.
               ____inappBannerId = Long.parseLong(secondaryAdvertisingParam);
                inAppMediumRectangle = ____inappBannerId;
            }
        } catch (Exception e){
            e.printStackTrace();
            advertiserFailed = true;
            return;
        }
        Utils.logForDebug(LOG_TAG, "");
    }

    @Override
    protected void showInAppBanner_(int requestId) throws Exception {
        Log.e("ZZZZZZ", "********* SMAATO showInAppBanner_   requestId: "+requestId );
        if (advertiserFailed){

            // Any existing banner view is dropped before the failure is reported.
            destroyAdvertiserPartially(0);

            Log.e("ZZZZZZ", "******* SMAATO SMALL BANNER ERROR (ADVERTISER INIT FAILED)   requestId : "+requestId );

            adWorker.onBannerRequestCompleted(2, requestId, 0,
                    this, SKIP_DEBUG);


        } else {
            // The view, its listeners and its tag are set up only when no banner exists; later
            // calls reuse it and only change size and adspace.
            if (inAppBanner == null) {

                inAppBanner = new BannerView(mContext);
                inAppBanner.setLocationUpdateEnabled(true);
                inAppBanner.setAutoReloadEnabled(true);
                inAppBanner.getAdSettings().setPublisherId(publisherId);

                inAppBanner.addAdListener((baseView, receivedBannerInterface) -> {
                    if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                        Log.e("ZZZZZZ", "******* SMAATO SMALL BANNER ERROR " + receivedBannerInterface.getErrorMessage()+"     requestId "+requestId);
                        // Errors go to onBannerFailed, which may retry at another size before
                        // reporting failure.
                        onBannerFailed(inAppBanner, receivedBannerInterface, requestId);
                    } else {

                        adWorker.onBannerRequestCompleted(1, requestId, 0,
                                this, null);
                        // insertSmallBanner receives params whose height was set by
                        // resolveAdspavce for the size just loaded.
                        insertSmallBanner(inAppBanner, requestId, params);
                        Log.e("ZZZZZZ", "******* SMAATO SMALL BANNER SUCCESS " + receivedBannerInterface.getErrorMessage()+"     requestId "+requestId);
                        // success
                    }
                });

                inAppBanner.setBannerStateListener(new BannerStateListener() {
                    @Override
                    public void onWillOpenLandingPage(BaseView baseView) {

                    }

                    @Override
                    public void onWillCloseLandingPage(BaseView baseView) {

                    }
                });

                inAppBanner.setTag(requestId);

            }

            // Size is resolved before the adspace because the adspace and layout height depend on
            // the size, and resolveBannerSize reads the size currently set on inAppBanner, so it
            // must run after the view exists.
            AdDimension adDimension = resolveBannerSize();
            long adspaceId = resolveAdspavce(adDimension);
            inAppBanner.getAdSettings().setAdDimension(adDimension);
            inAppBanner.getAdSettings().setAdspaceId(adspaceId);

            inAppBanner.setAutoReloadFrequency(60);
            inAppBanner.asyncLoadNewBanner();
        }


    }

    private void onBannerFailed(BannerView inAppBanner, ReceivedBannerInterface receivedBannerInterface, int requestId) {
        Log.e(LOG_TAG, "******* SMAATO SMALL BANNER ERROR "+receivedBannerInterface.getErrorMessage());
        // Leaderboard and medium rectangle failures retry through showInAppBanner_, which moves to
        // the next size; e.g. in portrait with a medium rectangle id, a failed MEDIUMRECTANGLE
        // becomes XXLARGE with the regular id, and a failure there ends the request.
        if (inAppBanner.getAdSettings().getAdDimension() == AdDimension.LEADERBOARD ||
                inAppBanner.getAdSettings().getAdDimension() == AdDimension.MEDIUMRECTANGLE) {
            try {
                showInAppBanner_(requestId);
            } catch (Exception e) {
                destroyAdvertiserPartially(0);
                adWorker.onBannerRequestCompleted(2, requestId, 0,
                        this, e.getMessage() + "|" + e.getClass().getSimpleName());
            }
        }else {
            destroyAdvertiserPartially(0);

            // The failure message carries the SDK error code and message plus all four ids, for
            // debugging.
            adWorker.onBannerRequestCompleted(2, requestId, 0,
                    this, receivedBannerInterface.getErrorCode().getResponseString()+"|"+receivedBannerInterface.getErrorMessage()+"("+____inappBannerId+"|"+inAppMediumRectangle+"|"+inAppLeaserboard+"|"+inAppRegular+")");
        }

    }


    @Override
    protected void cacheFullScreenBanner_(int requestId) {
        if (advertiserFailed){
            Log.e("ZZZZZZ", ">>>>>> SMAATO CACHING FS FAILED  (ADVERTISER INIT FAILED) requestId : "+requestId+"     "+advertiserId );
            adWorker.onBannerRequestCompleted(2, requestId, 1, this,
                    SKIP_DEBUG);
            destroyAdvertiserPartially(1);
        } else {
            cacheInterstitial(requestId, 1);
        }
    }

    private void cacheInterstitial(final int requestId, final int bannerType){
        // A ready interstitial is reused and reported as successful at once, without a new load.
        if (interstitial != null && interstitial.isInterstitialReady()) {
            adWorker.onBannerRequestCompleted(1, requestId, bannerType, this,
                    null);
            return;
        }
        // Each load uses a new Interstitial; any earlier one is destroyed before it is replaced.
        destroyAdvertiserPartially(bannerType);
        final Interstitial current = new Interstitial(mContext);
        interstitial = current;
        interstitial.getAdSettings().setPublisherId(publisherId);
        interstitial.getAdSettings().setAdspaceId(interstitialId);

        InterstitialAdListener listener = new InterstitialAdListener() {
            @Override
            public void onWillOpenLandingPage() {
            }

            @Override
            public void onWillShow() {
            }

            @Override public void onWillClose() {}

            @Override public void onReadyToShow() {
                adWorker.onBannerRequestCompleted(1, requestId, bannerType, Smaato.this,
                        null);
                Log.e("ZZZZZZ", ">>>>>> SMAATO CACHING FS COMPLETED   requestId : "+requestId+"     "+advertiserId );
            }

            @Override public void onFailedToLoadAd() {
                adWorker.onBannerRequestCompleted(2, requestId, bannerType, Smaato.this,
                        "BIG+("+interstitialId+")");
                // Cleans up only if this listener's interstitial is still current, so a late
                // failure from a replaced instance does not destroy the newer one.
                if (interstitial == current)
                    destroyAdvertiserPartially(bannerType);
                Log.e("ZZZZZZ", ">>>>>> SMAATO CACHING FS FAILED   requestId : "+requestId+"     "+advertiserId );
                if (interstitial == current)
                    interstitial = null;
            }
        };
        interstitial.setInterstitialAdListener(listener);
        interstitial.asyncLoadNewBanner();

    }

    @Override
    protected void showMediumRectangle_(int requestId) {
        Log.e("ZZZZZZ", "********* SMAATO SHOW MR   requestId: "+requestId );
        if (advertiserFailed){
            Log.e("ZZZZZZ", "******* SMAATO MR ERROR (ADVERTISER INIT FAILED)   requestId : "+requestId );
            adWorker.onBannerRequestCompleted(2, requestId, 4,
                    this, SKIP_DEBUG);
            destroyAdvertiserPartially(4);
        } else {
            // Built once and reused; the listener is attached only at creation.
            if (mediumRectangle == null) {

                mediumRectangle = new BannerView(mContext);
                mediumRectangle.setLocationUpdateEnabled(true);
                mediumRectangle.setAutoReloadEnabled(true);
                mediumRectangle.getAdSettings().setPublisherId(publisherId);

                mediumRectangle.addAdListener((baseView, receivedBannerInterface) -> {
                    if (receivedBannerInterface.getStatus() == BannerStatus.ERROR) {
                        Log.e("ZZZZZZ", "******* SMAATO MR ERROR " + receivedBannerInterface.getErrorMessage()+"     requestId "+requestId);
                        adWorker.onBannerRequestCompleted(2, requestId, 4,
                                this, "MR+"+receivedBannerInterface.getErrorCode().getResponseString()+"|"+receivedBannerInterface.getErrorMessage()+"("+inAppMediumRectangle+")");
                        destroyAdvertiserPartially(4);
                    } else {
                        adWorker.onBannerRequestCompleted(1, requestId, 4,
                                this, null);
                        // If the worker does not take the view, it is destroyed so the next
                        // request builds a new one.
                        if (!adWorker.insertMediumRectangle(mediumRectangle)){
                            destroyAdvertiserPartially(4);
                        }
                        Log.e("ZZZZZZ", "******* SMAATO MR SUCCESS " + receivedBannerInterface.getErrorMessage()+"     requestId "+requestId);
                        // success
                    }
                });

            }

            mediumRectangle.getAdSettings().setAdDimension(AdDimension.MEDIUMRECTANGLE);
            mediumRectangle.getAdSettings().setAdspaceId(inAppMediumRectangle);

            // Auto reload enabled at creation is switched off here, so each call loads one medium
            // rectangle.
            mediumRectangle.setAutoReloadEnabled(false);
            mediumRectangle.asyncLoadNewBanner();
        }

    }

    @Override
    protected void showAnotherAdType_(int requestId) throws Exception {

    }

    @Override
    protected void cacheFullScreenBannerOnBackPress(int requestId) {
        if (advertiserFailed){
            adWorker.onBannerRequestCompleted(2, requestId, 3, this,
                    SKIP_DEBUG);
        } else {
            // Back-press caching shares the same interstitial field as type 1 and reports under
            // type 3.
            cacheInterstitial(requestId, 3);
        }
    }

    @Override
    protected boolean showFullScreenBanner_(boolean onBackPress) {
        Log.e("ZZZZZZ","SMAATO SHOW FS 1     MAIN+"+(Looper.myLooper() == Looper.getMainLooper()));
        if (advertiserFailed){
            return false;
        } else {
            // Shows only an interstitial that has finished loading; the return value tells the
            // caller whether anything was shown.
            if (interstitial != null && interstitial.isReadyToShow()){
                Log.e("ZZZZZZ","SMAATO SHOW FS 2     MAIN+"+(Looper.myLooper() == Looper.getMainLooper()));
                interstitial.show();
                return true;
            }
        }
        return false;
    }

    private AdDimension resolveBannerSize(){
        AdDimension adDimension;
        // A single fixed id always gives XXLARGE. Otherwise the choice depends on the size last
        // tried: none or XXLARGE picks leaderboard in landscape or medium rectangle in portrait
        // when that id exists, a failed medium rectangle may fall to leaderboard in landscape, a
        // failed leaderboard may fall to medium rectangle in portrait, and every other case gives
        // XXLARGE. E.g. landscape with leaderboard -1 gives XXLARGE.
        if (____inappBannerId >= 0)
            adDimension = (AdDimension.XXLARGE);
        else {
            int orientation = mContext.getResources().getConfiguration().orientation;
            if (inAppBanner.getAdSettings().getAdDimension() == null ||
                    inAppBanner.getAdSettings().getAdDimension() ==  AdDimension.XXLARGE) {

                if (orientation == Configuration.ORIENTATION_LANDSCAPE){
                    if (inAppLeaserboard >= 0)
                        adDimension = AdDimension.LEADERBOARD;
                    else adDimension = AdDimension.XXLARGE;
                } else {
                    if (inAppMediumRectangle >= 0)
                        adDimension = AdDimension.MEDIUMRECTANGLE;
                    else adDimension = AdDimension.XXLARGE;
                }

            } else if (inAppBanner.getAdSettings().getAdDimension() ==  AdDimension.MEDIUMRECTANGLE) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE && inAppLeaserboard >= 0) {
                    adDimension = AdDimension.LEADERBOARD;
                } else {
                    adDimension = (AdDimension.XXLARGE);
                }
            } else if (inAppBanner.getAdSettings().getAdDimension() ==  AdDimension.LEADERBOARD) {
                if (orientation == Configuration.ORIENTATION_PORTRAIT && inAppMediumRectangle >= 0) {
                    adDimension = (AdDimension.MEDIUMRECTANGLE);
                } else {
                    adDimension = (AdDimension.XXLARGE);
                }
            } else {
                adDimension = (AdDimension.XXLARGE);
            }
        }
        return adDimension;
    }
    private long resolveAdspavce(AdDimension adDimension){
        long adspaceId;
        // Sets the shared layout height to match the size: 70dp for leaderboard, 200dp for medium
        // rectangle, 50dp otherwise, e.g. 600px for a medium rectangle at density 3.0.
        if (____inappBannerId > 0) {
            adspaceId =  ____inappBannerId;
            params.height = (int) (50 * mContext.getResources().getDisplayMetrics().density);
        }  else {
            if (adDimension == AdDimension.LEADERBOARD) {
                adspaceId =  inAppLeaserboard;
                params.height = (int) (70 * mContext.getResources().getDisplayMetrics().density);
            } else if (adDimension == AdDimension.MEDIUMRECTANGLE) {
                adspaceId =  inAppMediumRectangle;
                params.height = (int) (200 * mContext.getResources().getDisplayMetrics().density);
            } else {
                adspaceId =  inAppRegular;
                params.height = (int) (50 * mContext.getResources().getDisplayMetrics().density);
            }
        }
        return adspaceId;
    }

    @Override
    protected void destroyAdvertiserPartially(int neededAdType) {
        // Codes 0, 4, and 1 or 3 select the banner, medium rectangle and interstitial; any other
        // code does nothing. Exceptions from destroy are ignored and the field is nulled in
        // finally, so the next request always builds a fresh object.
        if (neededAdType == 0){
            if (inAppBanner != null) {
                try {
                    inAppBanner.destroy();
                } catch (Exception e){
                } finally {
                    inAppBanner = null;
                }
            }
        } else if (neededAdType == 4){
            if (mediumRectangle != null) {
                try {
                    mediumRectangle.destroy();
                } catch (Exception e){
                } finally {
                    mediumRectangle = null;
                }
            }
        } else if (neededAdType == 1 || neededAdType == 3){
            if (interstitial != null) {
                try {
                    interstitial.destroy();
                } catch (Exception e){
                } finally {
                    interstitial = null;
                }
            }
        }
    }
}
