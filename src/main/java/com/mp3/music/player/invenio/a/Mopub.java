/*
 * Wraps the MoPub SDK as one Advertiser that serves three ad kinds: an in-app banner, an
 * interstitial (cached either normally or for the back press) and a medium rectangle. Each public
 * request first checks the pre-Lollipop failure flag and then goes through runAdvertiserCommand,
 * which starts the SDK once and runs the matching init method when it is ready. Each init method
 * builds or reuses the SDK view or interstitial and attaches a listener. The listener reports to
 * adWorker.onBannerRequestCompleted with status 1 on load or 2 on failure, tagged with a kind
 * constant (0, 1, 3 or 4). destroyAdvertiserPartially uses the same constants to release the
 * matching SDK object.
 */
package com.mp3.music.player.invenio.a;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.utils.Utils;


public class Mopub extends Advertiser {
    private MoPubView inAppBanner;
    private RelativeLayout.LayoutParams params;
    private MoPubInterstitial interstitial;
    private MoPubView mediumRectangle;


    /**
     * Non-null only when the secondary parameter had no "__" or could not be split into two ids;
     * when set, every in-app request uses it at 50 dp height.
     */
    private String singleAdId = null;
    private String mediumRectangleId;
    private String inappBannerId;
    private String interstitialId;


    private final String idDelimiter = "__";
    /**
     * Per instance, while appInitializationWasLaunched is static and shared by all instances.
     */
    private boolean sdkInitialized = false;
    boolean advertiserFailed = false;

    /**
     * Splits secondaryAdvertisingParam into a medium-rectangle id and a banner id, treating parts
     * shorter than 6 characters as absent, and takes the interstitial id, which also seeds the SDK
     * configuration, from the third parameter.
     */
    protected Mopub(HasAdvertisingActivity hasMopub, String[] advertisersSequence, BannerManager bannerManager, AdvertiserConstants advertiserConstants) {
        super(hasMopub, advertisersSequence, bannerManager, advertiserConstants);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // Below Lollipop nothing is parsed, and every later request reports failure at once.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            advertiserFailed = true;
            return;
        }
        try {
            if (secondaryAdvertisingParam.contains("__")) {
                // Example: "abcdefgh__xyz" gives mediumRectangleId "abcdefgh" and inappBannerId
                // null, because "xyz" has only 3 characters.
                String[] ids = secondaryAdvertisingParam.split("__");
                mediumRectangleId = ids[0];
                if (mediumRectangleId.length() < 6)
                    mediumRectangleId = null;
                inappBannerId = ids[1];

                if (inappBannerId.length() < 6)
                    inappBannerId = null;
            } else {
                mediumRectangleId = singleAdId = secondaryAdvertisingParam;
            }
        } catch (Exception d) {
            inappBannerId = mediumRectangleId = null;
            mediumRectangleId = singleAdId = secondaryAdvertisingParam;
        }
        interstitialId = thirdAdvertisingParam;
    }

    private interface AdvertiserTask {
        void runAdvertiserTask();

        int getAdvertiserConstant();
    }


    /**
     * Static, so only one instance at a time starts SDK initialization; destroyAdvertiser clears
     * it.
     */
    private static boolean appInitializationWasLaunched = false;

    // Runs the task once the SDK is initialized; while another initialization is in progress, retries after a second.
    private void runAdvertiserCommand(AdvertiserTask onInit) {
        if (sdkInitialized) {
            onInit.runAdvertiserTask();
        } else if (!appInitializationWasLaunched) {
            appInitializationWasLaunched = true;
            SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(interstitialId).build();
            MoPub.initializeSdk(mContext, sdkConfiguration, () -> {
                // The launch flag is cleared before the task runs, so instances waiting in the
                // retry branch can proceed on their next poll.
                appInitializationWasLaunched = false;
                sdkInitialized = true;

                onInit.runAdvertiserTask();
            });
        } else {
            // A waiting instance polls once a second; its own sdkInitialized stays false, so once
            // the other launch finishes it starts an initialization of its own.
            new Handler(Looper.getMainLooper()).postDelayed(() -> runAdvertiserCommand(onInit), 1000);
        }
    }

    @Override
    protected void showInAppBanner_(int requestId) throws Exception {
        Log.e("ZZZZZZ", "********* MOPUB showInAppBanner_   requestId: " + requestId);
        // Reports failure with kind 0 without touching the SDK.
        if (advertiserFailed) {
            adWorker.onBannerRequestCompleted(2, requestId, 0, Mopub.this, "ZZZ");
            return;
        }

        runAdvertiserCommand(new AdvertiserTask() {
            @Override
            public void runAdvertiserTask() {
                initInApp(requestId);
            }

            @Override
            public int getAdvertiserConstant() {
                return 0;
            }
        });
    }

    /**
     * The banner view is reused across requests, so its previous ad size drives resolveBannerSize;
     * this is how a failed 250 dp attempt falls back to 50 dp on the retry.
     */
    private void initInApp(int requestId) {
        try {
            if (inAppBanner == null)
                inAppBanner = new MoPubView(mContext);

            MoPubView.MoPubAdSize size = resolveBannerSize();
            String id = resolveAdspavce(size);

            inAppBanner.setAdUnitId(id);
            inAppBanner.setAdSize(size);
            // Height in pixels is the size's dp value times screen density; these local params,
            // not the field, are what go to insertSmallBanner.
            final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (size.toInt() * mContext.getResources().getDisplayMetrics().density));
            inAppBanner.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    Log.e("ZZZZZZ", "******* MOPUB SMALL BANNER SUCCESS     requestID: " + requestId);
                    // The view is inserted before success is reported to adWorker.
                    insertSmallBanner(inAppBanner, requestId, params);
                    adWorker.onBannerRequestCompleted(1, requestId, 0, Mopub.this, null);
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Log.e("ZZZZZZ", "******* MOPUB SMALL BANNER ERROR " + errorCode + "     requestId: " + requestId);
                    Mopub.this.onBannerFailed(inAppBanner, errorCode, requestId);
                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            inAppBanner.loadAd();
        } catch (Exception c) {
            c.printStackTrace();
            // Any exception only tears down the view and sends no completion report for this
            // requestId.
            if (inAppBanner != null)
                try {
                    inAppBanner.destroy();
                } catch (Exception ss) {
                }

        }


    }

    /**
     * A failed 250 dp attempt is retried as a new in-app request with the same requestId; any
     * other failure ends the request with status 2 and releases the banner.
     */
    private void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode, int requestId) {
        // The retry reuses the same view, whose size is now HEIGHT_250, so resolveBannerSize
        // returns HEIGHT_50 and the banner id; only that second attempt's outcome is reported.
        if (moPubView.getAdSize() != null && moPubView.getAdSize() == MoPubView.MoPubAdSize.HEIGHT_250) {
            try {
                showInAppBanner_(requestId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The failure report carries all three ids, with a fallback text if the privacy
            // manager is unavailable.
            String debugInfo;
            try {
                debugInfo = errorCode.getIntCode() + "|" + errorCode.toString() + "(" + singleAdId + "|" + mediumRectangleId + "|" + inappBannerId + ")" + MoPub.getPersonalInformationManager().gdprApplies();
            } catch (NullPointerException e) {
                debugInfo = errorCode.getIntCode() + "|" + errorCode.toString() + "(" + inappBannerId + ") null";
            }
            adWorker.onBannerRequestCompleted(2, requestId, 0, Mopub.this, debugInfo);
            destroyAdvertiserPartially(0);
        }
    }

    /**
     * Caches an interstitial under kind 1; the back-press variant below uses the same loader with
     * kind 3.
     */
    @Override
    protected void cacheFullScreenBanner_(int requestId) {
        if (advertiserFailed) {
            adWorker.onBannerRequestCompleted(2, requestId, 1, Mopub.this, "ZZZ");
            return;
        }
        runAdvertiserCommand(new AdvertiserTask() {
            @Override
            public void runAdvertiserTask() {
                initInterstitial(requestId, 1);
            }

            @Override
            public int getAdvertiserConstant() {
                return 1;
            }
        });
    }

    /**
     * fullScreen is passed back unchanged in every report, so the caller can tell a normal cache
     * from a back-press cache.
     */
    private void initInterstitial(int requestId, int fullScreen) {
        // An interstitial that is already loaded is reported as a success at once, with no new
        // load.
        if (interstitial != null && interstitial.isReady()) {
            adWorker.onBannerRequestCompleted(1, requestId, fullScreen, Mopub.this, null);
            return;
        }
        // Any earlier, not-ready interstitial is replaced by a fresh instance before loading.
        interstitial = new MoPubInterstitial(mContext, interstitialId);
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                adWorker.onBannerRequestCompleted(1, requestId, fullScreen, Mopub.this, null);
                Log.e("ZZZZZZ", "MOPUB CACHING FS COMPLETED   " + advertiserId);
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                String debugInfo;
                try {
                    debugInfo = "BIG+" + errorCode.getIntCode() + "|" + errorCode.toString() + "(" + interstitialId + ")" + MoPub.getPersonalInformationManager().gdprApplies();
                } catch (NullPointerException e) {
                    debugInfo = "BIG+" + errorCode.getIntCode() + "|" + errorCode.toString() + "(" + interstitialId + ") null";
                }
                // Failure is reported first; destroyAdvertiserPartially then releases the
                // interstitial and nulls the field, since kinds 1 and 3 share one slot.
                adWorker.onBannerRequestCompleted(2, requestId, fullScreen, Mopub.this, debugInfo);
                destroyAdvertiserPartially(fullScreen);

                Log.e("ZZZZZZ", "MOPUB CACHING FS FAILED   " + interstitialId);
                try {
                    Mopub.this.interstitial.destroy();
                } catch (Exception s) {
                }
                Mopub.this.interstitial = null;
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {

            }
        });
        interstitial.load();
    }

    @Override
    protected void showMediumRectangle_(int requestId) {
        Log.e("ZZZZZZ", "********* MOPUB showMediumRectangle_   requestId: " + requestId + "   " + advertiserFailed);

        if (advertiserFailed) {
            adWorker.onBannerRequestCompleted(2, requestId, 4, Mopub.this, "ZZZ");
            return;
        }

        runAdvertiserCommand(new AdvertiserTask() {
            @Override
            public void runAdvertiserTask() {

                initMediumRectagle(requestId);
            }

            @Override
            public int getAdvertiserConstant() {
                return 4;
            }
        });
    }

    private void initMediumRectagle(int requestId) {
        try {
            Utils.logForDebug(LOG_TAG, ">>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
            mediumRectangle = new MoPubView(mContext);
            mediumRectangle.setAdUnitId(mediumRectangleId);
            mediumRectangle.setAdSize(MoPubView.MoPubAdSize.HEIGHT_250);
            // Example: at density 2.0 the height is 500 pixels.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (250 * mContext.getResources().getDisplayMetrics().density));
            mediumRectangle.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    Log.e("ZZZZZZ", "******* MOPUB MR SUCCESS     requestID: " + requestId);

                    // Success is reported before insertion; if adWorker refuses the view, it is
                    // destroyed right away.
                    adWorker.onBannerRequestCompleted(1, requestId, 4, Mopub.this, null);
                    if (!adWorker.insertMediumRectangle(mediumRectangle))
                        destroyAdvertiserPartially(4);

                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    Log.e("ZZZZZZ", "******* MOPUB MR ERROR " + errorCode + "     requestId: " + requestId);
                    String debugInfo;
                    try {
                        debugInfo = "MR+" + errorCode.getIntCode() + "|" + errorCode.toString() + "(" + mediumRectangleId + ")" + MoPub.getPersonalInformationManager().gdprApplies();
                    } catch (NullPointerException e) {
                        debugInfo = "MR+" + errorCode.getIntCode() + "|" + errorCode.toString() + "(" + mediumRectangleId + ") null";
                    }
                    adWorker.onBannerRequestCompleted(2, requestId, 4, Mopub.this, debugInfo);
                    destroyAdvertiserPartially(4);

                }

                @Override
                public void onBannerClicked(MoPubView banner) {

                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            mediumRectangle.loadAd();
        } catch (Exception c) {
            c.printStackTrace();
            if (inAppBanner != null)
                try {
                    inAppBanner.destroy();
                } catch (Exception ss) {
                }
        }
    }

    /**
     * Same interstitial slot and loader as cacheFullScreenBanner_, but its reports and failure
     * cleanup use kind 3.
     */
    @Override
    protected void cacheFullScreenBannerOnBackPress(int requestId) {
        if (advertiserFailed) {
            adWorker.onBannerRequestCompleted(2, requestId, 3, Mopub.this, "ZZZ");
            return;
        }

        runAdvertiserCommand(new AdvertiserTask() {
            @Override
            public void runAdvertiserTask() {
                initInterstitial(requestId, 3);
            }

            @Override
            public int getAdvertiserConstant() {
                return 1;
            }
        });
    }


    @Override
    protected boolean showFullScreenBanner_(boolean commandIsTrusted) {
        if (interstitial != null && interstitial.isReady()) {
            Log.e("ZZZZZZ", "MOPUB SHOW INTERSTITAL ");
            interstitial.show();
            return true;
        }
        return false;
    }

    @Override
    public void destroyAdvertiser(int silentRequestId) {
        super.destroyAdvertiser(silentRequestId);
        MoPub.onDestroy(mContext);
        appInitializationWasLaunched = false;
    }

    @Override
    protected void destroyAdvertiserPartially(int bannerConstant) {
        switch (bannerConstant) {
            case 0: {
                if (inAppBanner != null) {
                    try {
                        inAppBanner.destroy();
                    } catch (Throwable e) {
                    }
                    inAppBanner = null;
                }
            }
            break;
            case 1:
            case 3: {
                if (interstitial != null) {
                    try {
                        interstitial.destroy();
                    } catch (Throwable e) {
                    }
                    interstitial = null;
                }
            }
            break;
            case 4: {
                if (mediumRectangle != null) {
                    try {
                        mediumRectangle.destroy();
                    } catch (Exception e) {
                    } finally {
                        mediumRectangle = null;
                    }
                }
            }
            break;
        }
    }

    /**
     * Chooses the next banner size from the view's current size: a missing, 50 dp or MATCH_VIEW
     * size moves to 250 dp only in portrait with a usable medium-rectangle id, and anything else,
     * including a previous 250 dp, gives 50 dp.
     */
    private MoPubView.MoPubAdSize resolveBannerSize() {
        MoPubView.MoPubAdSize id;
        if (singleAdId != null)
            id = MoPubView.MoPubAdSize.HEIGHT_50;
        else {
            if (inAppBanner.getAdSize() == null || inAppBanner.getAdSize() == MoPubView.MoPubAdSize.HEIGHT_50 || inAppBanner.getAdSize() == MoPubView.MoPubAdSize.MATCH_VIEW) {
                // Ids of 5 characters or fewer count as unusable, which matches the constructor's
                // minimum of 6.
                if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE || mediumRectangleId == null || mediumRectangleId.length() <= 5)
                    id = MoPubView.MoPubAdSize.HEIGHT_50;
                else
                    id = MoPubView.MoPubAdSize.HEIGHT_250;
            } else if (inAppBanner.getAdSize() == MoPubView.MoPubAdSize.HEIGHT_250) {
                id = MoPubView.MoPubAdSize.HEIGHT_50;
            } else
                id = MoPubView.MoPubAdSize.HEIGHT_50;
        }

        return id;
    }

    /**
     * Maps the chosen size to an ad unit id: the single id whenever one exists, otherwise the
     * medium-rectangle id for 250 dp and the banner id for all other sizes.
     */
    private String resolveAdspavce(MoPubView.MoPubAdSize size) {
        String id;
        if (singleAdId != null) {
            id = singleAdId;
            // Updates the height of the shared params field in pixels, e.g. 50 dp at density 3.0
            // gives 150.
            params.height = (int) (50 * mContext.getResources().getDisplayMetrics().density);
        } else if (size == MoPubView.MoPubAdSize.HEIGHT_250) {
            id = mediumRectangleId;
            params.height = (int) (250 * mContext.getResources().getDisplayMetrics().density);
        } else {
            id = inappBannerId;
            params.height = (int) (50 * mContext.getResources().getDisplayMetrics().density);
        }

        return id;
    }

    @Override
    protected void showAnotherAdType_(int number) throws Exception {

    }
}
