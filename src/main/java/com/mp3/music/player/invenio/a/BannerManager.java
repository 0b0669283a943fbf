/*
 * Chooses and rotates ad providers for five placement kinds, using ordered lists read from
 * preferences, and fails over to the next provider when one fails. changeAdvertisingSettings must
 * run first: it parses the lists and resets the logging state that the completion callback
 * dereferences. The show and cache methods pick the first entry not yet failed for a request and
 * build a provider through getAdvertiser. Providers report back through onBannerRequestCompleted.
 * On failure it records the provider's name and retries the same placement one second later; on
 * success it stores the instance in the per-type slot. Display, destroy, orientation and save
 * calls all act on those shared slots.
 */
package com.mp3.music.player.invenio.a;

import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class BannerManager {
    private final String LOG_TAG = getClass().getSimpleName();
    private HasAdvertisingActivity activity;
    /**
     * These type constants run from 0 to 4 and are also the indices into the advertisers array,
     * which has exactly five slots.
     */
    public static final int IN_APP_BANNER = 0;
    public static final int INTERSTITAL_BANNER = 1;
    public static final int ANOTHER_TYPE_BANNER = 2;
    public static final int BACK_PRESS_INTERSTITAL = 3;
    public static final int MEDIUM_RECTANGLE = 4;
    /**
     * Created lazily by getAdvertiser from the activity's layout. The failure path posts its
     * delayed retry through this view, so it must be non-null by the time a failure is reported.
     */
    InterceptRelativeLayout inAppBannerViewHolder;
    /**
     * Maps a request id to the names of providers that have failed for it, joined with
     * ARRAY_DELIMITER, for example "admob|startapp". Membership is tested with String.contains, so
     * a name that is a substring of an earlier one counts as already failed.
     */
    private SparseArray<String> alreadyFailedAdvertisers;
    /**
     * Holds one slot per banner type, holding the provider that last succeeded for that type. One
     * instance may sit in several slots, which is why the success path counts references before
     * destroying.
     */
    private Advertiser[] advertisers;

    /**
     * Providers report with these status codes. Any value other than REQUEST_STATUS_FAILED takes
     * the success branch of onBannerRequestCompleted.
     */
    public final static int REQUEST_STATUS_COMPLETED = 1;
    public final static int REQUEST_STATUS_FAILED = 2;

    private final String ARRAY_DELIMITER = "|";
    private final String NESTED_ARRAY_DELIMITER = "!";
    /**
     * Each of these is filled by parseAdvertiser. It is one row per provider in priority order,
     * with field 0 being the lower-cased provider name. It stays null when the preference string
     * is missing or too short, and every show or cache method then returns false.
     */
    private String[][] smallBannerAdvertisers;
    private String[][] fullScreenBannerAdvertisers;
    private String[][] anotherTypeBannerAdvertisers;
    private String[][] backPressFSBannerAdvertisers;
    private String[][] mediumRectangleAdvertisers;

    /**
     * Remembers the last (request id, provider name) pair reported for each placement. A repeated
     * report of the same pair does not trigger a second debug summary. Reset to (-1, "") by
     * changeAdvertisingSettings.
     */
    private Pair<Integer, String> advertiserRequestLastLoggedInapp;
    private Pair<Integer, String> advertiserRequestLastLoggedFullscreen;
    private Pair<Integer, String> advertiserRequestLastLoggedMediumRectangle;

    /**
     * Maps a request id to each provider name and its failure return code. Collected across
     * failovers so that one summary lists every provider tried for that request.
     */
    private HashMap<Integer, HashMap<String, String>> advertiserDebuggMap;

    public BannerManager(HasAdvertisingActivity act) {
        activity = act;
        alreadyFailedAdvertisers = new SparseArray<>();
        advertisers = new Advertiser[5];
    }

    /**
     * Java runs field initializers before the constructor body, in textual order. So advConstants
     * exists before the ADVERTISER_ names below are derived from it, and before any constructor
     * work.
     */
    private AdvertiserConstants advConstants = new AdvertiserConstants();
    public final String ADVERTISER_ADMOB = advConstants.getAdvAdmob().toLowerCase();
    public final String ADVERTISER_STARTAPP = advConstants.getAdvStartapp().toLowerCase();
    public final String ADVERTISER_SMAATO = advConstants.getAdvSmaato().toLowerCase();
    public final String ADVERTISER_MOPUB = advConstants.getAdvMopub().toLowerCase();
    public final String ADVERTISER_HUAWEI = advConstants.getAdvHuawei().toLowerCase();

    /**
     * Rebuilds every provider list from preferences and clears the per-request logging state. It
     * must be called before onBannerRequestCompleted, because that method reads the Pair fields
     * and the debug map without null checks.
     */
    public void changeAdvertisingSettings() {
        advertiserRequestLastLoggedInapp = new Pair<>(-1, "");
        advertiserRequestLastLoggedFullscreen = new Pair<>(-1, "");
        advertiserRequestLastLoggedMediumRectangle = new Pair<>(-1, "");

        advertiserDebuggMap = new HashMap<>();

        AP prefs = AP.getInstance();
        String smallBannerAdv = prefs.getInAppBannerStatus();
        smallBannerAdvertisers = parseAdvertiser(smallBannerAdv);

        prefs.getFullScreenBannerStatus();
        String fullScreenBannerAdv = prefs.getFullScreenBannerStatus();
        fullScreenBannerAdvertisers = parseAdvertiser(fullScreenBannerAdv);

        String anotherTypeBannerAdv = prefs.getAnotherBannerStatus();
        anotherTypeBannerAdvertisers = parseAdvertiser(anotherTypeBannerAdv);

        String backPressFSBannerAdv = prefs.getBackPressBannerStatus();
        backPressFSBannerAdvertisers = parseAdvertiser(backPressFSBannerAdv);

        String mediumRectangleAdv = prefs.getMediumRectangleStatus();
        mediumRectangleAdvertisers = parseAdvertiser(mediumRectangleAdv);
    }

    private boolean inAppBannerOnTop = true;

    /**
     * Central callback for every provider request. On failure it marks the provider as failed for
     * requestId and, one second later, asks the same placement method to try the next provider in
     * its list. On success it clears the failure record and installs the provider in the slot for
     * bannerType. Only in-app, interstitial and medium-rectangle reports can set sendDbgMessage.
     * Other types never produce a debug summary.
     */
    public void onBannerRequestCompleted(int statusCode, int requestId, final int bannerType, Advertiser advertiser, String advertiserReturnCode) {
        boolean sendDbgMessage = false;
        if (bannerType == IN_APP_BANNER) {
            // A debug summary is wanted only the first time this request and provider pair is
            // seen. A second report of the same pair leaves sendDbgMessage false.
            if (!(advertiserRequestLastLoggedInapp.first == requestId
                    && advertiserRequestLastLoggedInapp.second.equals(advertiser.getAdvertiserName()))) {
                advertiserRequestLastLoggedInapp = new Pair<>(requestId, advertiser.getAdvertiserName());
                sendDbgMessage = true;
            }
        }
        if (bannerType == INTERSTITAL_BANNER) {
            if (!(advertiserRequestLastLoggedFullscreen.first == requestId
                    && advertiserRequestLastLoggedFullscreen.second.equals(advertiser.getAdvertiserName()))) {
                advertiserRequestLastLoggedFullscreen = new Pair<>(requestId, advertiser.getAdvertiserName());
                sendDbgMessage = true;
            }
        }
        if (bannerType == MEDIUM_RECTANGLE) {
            if (!(advertiserRequestLastLoggedMediumRectangle.first == requestId
                    && advertiserRequestLastLoggedMediumRectangle.second.equals(advertiser.getAdvertiserName()))) {
                advertiserRequestLastLoggedMediumRectangle = new Pair<>(requestId, advertiser.getAdvertiserName());
                sendDbgMessage = true;
            }
        }


        // Failover path. If the provider is already in the failed list for this request, the
        // method returns early. This keeps a duplicate failure report from scheduling a second
        // retry.
        if (statusCode == REQUEST_STATUS_FAILED) {
            String advertisers = alreadyFailedAdvertisers.get(requestId);
            String advName = advertiser.getAdvertiserName();
            if (advertisers == null) {
                advertisers = advName;
            } else {
                boolean contains = advertisers.contains(advName);
                if (!contains) {
                    advertisers = advertisers + ARRAY_DELIMITER + advName;
                } else {
                    return;
                }
            }
            alreadyFailedAdvertisers.put(requestId, advertisers);

            String advs = alreadyFailedAdvertisers.get(requestId);

            // Before the retry, releases this type's part of whatever provider currently occupies
            // the slot.
            if (this.advertisers[bannerType] != null) {
                this.advertisers[bannerType].destroyAdvertiserPartially(bannerType);
            }

            // Records the provider's return code for the summary, unless the code is null or
            // equals the fixed sentinel literal. The first code stored per provider for a request
            // is kept.
            if (sendDbgMessage && advertiserReturnCode != null && !advertiserReturnCode.equals("RRRRR")) {
                if (advertiserDebuggMap.containsKey(requestId)) {
                    HashMap<String, String> advertiserRetCodeMap = advertiserDebuggMap.get(requestId);
                    if (!advertiserRetCodeMap.containsKey(advertiser.getAdvertiserName())) {
                        advertiserRetCodeMap.put(advertiser.getAdvertiserName(), advertiserReturnCode);
                    }
                    advertiserDebuggMap.put(requestId, advertiserRetCodeMap);
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put(advertiser.getAdvertiserName(), advertiserReturnCode);
                    advertiserDebuggMap.put(requestId, map);
                }
            }

            final boolean finalSendDbgMessage2 = sendDbgMessage;
            // The retry waits 1000 ms and then runs on the UI thread. The placement method called
            // there skips every name now in alreadyFailedAdvertisers. When no candidate is left,
            // it deletes the failure record and returns false.
            inAppBannerViewHolder.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Starts as true, so the ANOTHER_TYPE and BACK_PRESS cases never
                                // count as "not shown". They send no summary.
                                boolean isShown = true;
                                switch (bannerType) {
                                    case IN_APP_BANNER:
                                        isShown = showInAppBanner(requestId);
                                        break;
                                    case INTERSTITAL_BANNER:
                                        isShown = cacheFullScreenBanner(requestId);
                                        break;
                                    case ANOTHER_TYPE_BANNER:
                                        break;
                                    case BACK_PRESS_INTERSTITAL:
                                        cacheFullScreenBannerForBackPress(requestId);
                                        break;
                                    case MEDIUM_RECTANGLE:
                                        isShown = showMediumRectangle(requestId);
                                        break;
                                }

                                // Sent only once the list is exhausted, meaning the retry found no
                                // provider to show. Example: type 0 with recorded codes {admob:
                                // "E1"} yields "0|||admob@@E1". With nothing recorded it yields
                                // "0|||<current name>@@S".
                                if (finalSendDbgMessage2 && !isShown) {
                                    StringBuilder allAdvResultCodes = new StringBuilder();
                                    allAdvResultCodes.append(bannerType);
                                    if (advertiserDebuggMap.containsKey(requestId)) {
                                        for (Map.Entry<String, String> entry : advertiserDebuggMap.get(requestId).entrySet()) {
                                            allAdvResultCodes.append("|||");
                                            allAdvResultCodes.append(entry.getKey());
                                            allAdvResultCodes.append("@@");
                                            allAdvResultCodes.append(entry.getValue() == null ? "S" : entry.getValue());
                                        }
                                        advertiserDebuggMap.remove(requestId);
                                    } else {
                                        allAdvResultCodes.append("|||");
                                        allAdvResultCodes.append(advertiser.getAdvertiserName());
                                        allAdvResultCodes.append("@@");
                                        allAdvResultCodes.append("S");
                                    }
                                    DebugInfoSender dbgSender = new DebugInfoSender();
                                    dbgSender.sendAdvertisingMessage(allAdvResultCodes.toString());
                                }
                            }
                        });
                    }
                }
            }, 1000);

        } else {
            // Success ends the failover chain for this request, so a later request reusing the id
            // starts from the top of the list.
            alreadyFailedAdvertisers.delete(requestId);

            if (advertisers[bannerType] != null) {
                // When a different provider succeeds, the old occupant is released. The loop
                // counts how many slots, this one included, point to that same instance. If
                // another slot still uses it, only this type's part is torn down. Otherwise it is
                // destroyed with mode 1.
                if (!advertisers[bannerType].getAdvertiserName().equals(advertiser.getAdvertiserName())) {
                    int countAdvRequests = 0;
                    for (Advertiser item : advertisers) {
                        if (item == advertisers[bannerType]) countAdvRequests++;
                    }
                    if (countAdvRequests > 1) {
                        advertisers[bannerType].destroyAdvertiserPartially(bannerType);
                        advertisers[bannerType] = advertiser;
                    } else {
                        advertisers[bannerType].destroyAdvertiser(1);
                        advertisers[bannerType] = advertiser;
                    }
                }
            } else {
                advertisers[bannerType] = advertiser;
            }

            switch (bannerType) {
                case INTERSTITAL_BANNER:
                    // Only a cached interstitial notifies the activity. The other types need no
                    // callback here.
                    activity.onFullScreenBannerCached();
                    break;
                case ANOTHER_TYPE_BANNER:
                case IN_APP_BANNER:
                case BACK_PRESS_INTERSTITAL:
                case MEDIUM_RECTANGLE:
                    break;
            }

            // Builds a summary in the same format as the failure path, ending with the successful
            // provider marked "S". Any codes collected for the request are consumed.
            if (sendDbgMessage) {
                StringBuilder allAdvResultCodes = new StringBuilder();
                allAdvResultCodes.append(bannerType);
                if (advertiserDebuggMap.containsKey(requestId)) {
                    for (Map.Entry<String, String> entry : advertiserDebuggMap.get(requestId).entrySet()) {
                        allAdvResultCodes.append("|||");
                        allAdvResultCodes.append(entry.getKey());
                        allAdvResultCodes.append("@@");
                        allAdvResultCodes.append(entry.getValue() == null ? "S" : entry.getValue());
                    }
                    advertiserDebuggMap.remove(requestId);
                }
                allAdvResultCodes.append("|||");
                allAdvResultCodes.append(advertiser.getAdvertiserName());
                allAdvResultCodes.append("@@");
                allAdvResultCodes.append("S");
            }
        }

    }

    /**
     * Caches an interstitial from the first full-screen provider not yet failed for requestCode,
     * or from the list head when nothing has failed. It returns false for PRO users, when no list
     * is configured, or when every listed provider has failed. A thrown exception is routed into
     * the normal failure path, so failover continues.
     */
    public boolean cacheFullScreenBanner(int requestCode) {
        if (fullScreenBannerAdvertisers == null
                || RingtoneApplication.getApplicationInstance().isUserPRO()) {
            return false;
        }
        Advertiser adv = null;
        String advs = alreadyFailedAdvertisers.get(requestCode);
        if (advs != null) {
            for (String[] advertiser : fullScreenBannerAdvertisers) {
                if (!advs.contains(advertiser[0])) {
                    adv = getAdvertiser(advertiser, requestCode, INTERSTITAL_BANNER);
                    break;
                }
            }
        } else {
            // The provider built here is not stored in advertisers. The slot only changes when its
            // success callback arrives.
            adv = getAdvertiser(fullScreenBannerAdvertisers[0], requestCode, INTERSTITAL_BANNER);
        }

        if (adv == null) {
            alreadyFailedAdvertisers.delete(requestCode);
            return false;
        } else {
            try {
                adv.cacheFullScreenBanner_(requestCode);
                adv.interstitalWasAlreadyShown = false;
            } catch (Exception e) {
                // The literal 2 here is REQUEST_STATUS_FAILED.
                onBannerRequestCompleted(2, requestCode, INTERSTITAL_BANNER, adv, "CFB:" + e.getMessage() + "_" + e.getClass().getSimpleName());
            }
        }
        return true;
    }

    // Re-caches the interstitial if the cached one was already shown
    public void cfsIfItWasShown(int requestCode) {
        if (fullScreenBannerAdvertisers == null
                || RingtoneApplication.getApplicationInstance().isUserPRO()) {
            return;
        }
        Advertiser adv = advertisers[1];
        if (adv != null && adv.interstitalWasAlreadyShown) {
            try {
                adv.cacheFullScreenBanner_(requestCode);
                adv.interstitalWasAlreadyShown = false;
            } catch (Exception e) {
                onBannerRequestCompleted(REQUEST_STATUS_FAILED,
                        requestCode, INTERSTITAL_BANNER, adv,
                        "CFS:" + e.getMessage() + "_" + e.getClass().getSimpleName());
            }
        }
    }

    /**
     * Same selection and failover as cacheFullScreenBanner, but for the back-press list and slot.
     * It asks the provider to cache its back-press variant.
     */
    public boolean cacheFullScreenBannerForBackPress(int requestCode) {
        if (backPressFSBannerAdvertisers == null
                || RingtoneApplication.getApplicationInstance().isUserPRO()) {
            return false;
        }

        Advertiser adv = null;
        String advs = alreadyFailedAdvertisers.get(requestCode);
        if (advs != null) {
            for (String[] advertiser : backPressFSBannerAdvertisers) {
                if (!advs.contains(advertiser[0])) {
                    adv = getAdvertiser(advertiser, requestCode, BACK_PRESS_INTERSTITAL);
                    break;
                }
            }
        } else {
            adv = getAdvertiser(backPressFSBannerAdvertisers[0], requestCode,
                    BACK_PRESS_INTERSTITAL);
        }
        if (adv == null) {
            alreadyFailedAdvertisers.delete(requestCode);
            return false;
        } else {
            try {
                adv.cacheFullScreenBannerOnBackPress(requestCode);
            } catch (Exception e) {
                onBannerRequestCompleted(REQUEST_STATUS_FAILED,
                        requestCode, BACK_PRESS_INTERSTITAL, adv,
                        "CFBBP:" + e.getMessage() + "_" + e.getClass().getSimpleName());
            }
        }
        return true;
    }

    /**
     * Same selection and failover pattern as cacheFullScreenBanner, applied to the small-banner
     * list and slot 0.
     */
    public boolean showInAppBanner(int requestCode) {
        Log.e("ZZZZZZ", "************** SHOW IN APP BANNER " + requestCode);
        Log.e("ZZZZZZ", "************** smallBannerAdvertisers " + smallBannerAdvertisers);
        if (smallBannerAdvertisers == null
                || RingtoneApplication.getApplicationInstance().isUserPRO()) {
            return false;
        }
        Advertiser adv = null;
        String advs = alreadyFailedAdvertisers.get(requestCode);
        if (advs != null) {
            for (String[] advertiser : smallBannerAdvertisers) {
                if (!advs.contains(advertiser[0])) {
                    adv = getAdvertiser(advertiser, requestCode, IN_APP_BANNER);
                    break;
                }
            }
        } else {
            adv = getAdvertiser(smallBannerAdvertisers[0], requestCode, IN_APP_BANNER);
        }
        if (adv == null) {
            alreadyFailedAdvertisers.delete(requestCode);
            return false;
        } else {
            try {
                adv.showInAppBanner_(requestCode);
            } catch (Exception e) {
                onBannerRequestCompleted(REQUEST_STATUS_FAILED,
                        requestCode, IN_APP_BANNER, adv,
                        "SIB:" + e.getMessage() + "_" + e.getClass().getSimpleName());
            }
        }
        return true;
    }

    /**
     * Shows the cached interstitial from slot 1 and stores whether it appeared. That flag is what
     * cfsIfItWasShown later checks before re-caching. A failure while sending the debug message is
     * printed and does not change the result.
     */
    public boolean showFullScreenBanner() {
        if (RingtoneApplication.getApplicationInstance().isUserPRO()) {
            return false;
        }
        if (advertisers[1] != null) {
            boolean isWasShown = advertisers[1].showFullScreenBanner_(false);
            advertisers[1].interstitalWasAlreadyShown = isWasShown;
            if (isWasShown) {
                try {
                    DebugInfoSender dbgSender = new DebugInfoSender();
                    dbgSender.sendAdvertisingMessage(
                            INTERSTITAL_BANNER,
                            advertisers[1].getAdvertiserName(), 0, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return isWasShown;
        } else {
            return false;
        }
    }

    /**
     * Shows the back-press interstitial at most once per installed provider instance. After a
     * successful show, fsOnBackPressWasShown blocks further calls until a new instance fills the
     * slot. The debug message reports it under the INTERSTITAL_BANNER type.
     */
    public boolean showFullScreenOnBackPressed() {
        if (RingtoneApplication.getApplicationInstance().isUserPRO()) {
            return false;
        }
        if (advertisers[BACK_PRESS_INTERSTITAL] != null) {
            if (advertisers[BACK_PRESS_INTERSTITAL].fsOnBackPressWasShown) {
                return false;
            }
            Advertiser adv = advertisers[BACK_PRESS_INTERSTITAL];
            boolean isWasShown = adv.showFullScreenBanner_(true);
            adv.fsOnBackPressWasShown = isWasShown;
            if (isWasShown) {
                try {
                    DebugInfoSender dbgSender = new DebugInfoSender();
                    dbgSender.sendAdvertisingMessage(
                            INTERSTITAL_BANNER,
                            advertisers[BACK_PRESS_INTERSTITAL].getAdvertiserName(), 0, 1);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Tears down every slot with destroy mode 2 and leaves all five empty. The next show or cache
     * call starts with fresh providers.
     */
    public void destroyAdvertiser() {
        for (int i = 0; i < advertisers.length; i++) {
            if (advertisers[i] != null) {
                advertisers[i].destroyAdvertiser(2);
            }
            advertisers[i] = null;
        }
    }

    /**
     * Only the in-app banner in slot 0 is told about the orientation change.
     */
    public void changeOrientation() {
        if (advertisers[0] != null) {
            advertisers[0].changeOrientation();
        }
    }

    /**
     * Splits a preference string on "!" into provider entries, then each entry on "|" into fields,
     * and lower-cases field 0. Example: "admob|x|y!startapp|z" becomes
     * [["admob","x","y"],["startapp","z"]]. Null or strings of 10 characters or fewer give null.
     * Pattern.quote is needed because "|" is a regex metacharacter.
     */
    private String[][] parseAdvertiser(String advertiserString) {
        String[][] retObj = null;
        if (advertiserString != null && advertiserString.length() > 10) {
            String[] advs = advertiserString.split(Pattern.quote(NESTED_ARRAY_DELIMITER));
            retObj = new String[advs.length][];
            for (int i = 0; i < advs.length; i++) {
                retObj[i] = advs[i].split(Pattern.quote(ARRAY_DELIMITER));
                retObj[i][0] = retObj[i][0].toLowerCase();
            }
        }
        return retObj;
    }

    /**
     * Returns -1 while the holder view has not been located yet.
     */
    public int getAdvertisingViewHolderId() {
        if (inAppBannerViewHolder != null) {
            return inAppBannerViewHolder.getId();
        }
        return -1;
    }

    /**
     * Returns the provider for a list entry. The slot's current instance is reused only when its
     * name equals field 0 exactly. Otherwise the current instance is partly destroyed, the slot is
     * cleared, and a new instance is built. The new instance is returned without being stored in
     * the slot.
     */
    private Advertiser getAdvertiser(String[] advertiserInfo, int requestCode, int bannerType) {
        Advertiser adv = advertisers[bannerType];
        if (adv != null) {
            if (!adv.getAdvertiserName().equals(advertiserInfo[0])) {
                adv.destroyAdvertiserPartially(bannerType);
                advertisers[bannerType] = null;
                adv = null;
            }
        }

        if (adv == null) {

            //Choose where to show in app banner
            if (inAppBannerViewHolder == null) {
                int advertisingViewHolderLayout;
                AP adPr = AP.getInstance();
                // The holder goes to the bottom for the BOTTOM setting. For RANDOM, the current
                // time in milliseconds picks bottom when odd and top when even. Any other setting
                // uses the top. If the chosen view is missing from the layout, the bottom holder
                // is used instead.
                if (adPr.getInAppPosition() == adPr.INAPP_POSITION_BOTTOM
                        || (adPr.getInAppPosition() != adPr.INAPP_POSITION_TOP
                        && adPr.getInAppPosition() == adPr.INAPP_POSITION_RANDOM
                        && System.currentTimeMillis() % 2 == 1)) {
                    advertisingViewHolderLayout = R.id.advertisingviewholder_bottom;
                } else {
                    advertisingViewHolderLayout = R.id.advertisingviewholder_top;
                }

                inAppBannerViewHolder = (InterceptRelativeLayout) activity.findViewById(advertisingViewHolderLayout);
                if (inAppBannerViewHolder == null) {
                    inAppBannerViewHolder = (InterceptRelativeLayout) activity.findViewById(R.id.advertisingviewholder_bottom);
                }
            }

            Log.e("ZZZZZZ", " ???????????????????? " + advertiserInfo[0]);
            // Matching is by substring containment, checked in this order. A name containing
            // several provider keys takes the first match, and an unrecognized name falls back to
            // Startapp.
            if (advertiserInfo[0].contains(ADVERTISER_STARTAPP)) {
                adv = new Startapp(activity, advertiserInfo, this, advConstants);
            } else if (advertiserInfo[0].contains(ADVERTISER_SMAATO.toLowerCase())) {
                adv = getInstanceViaReflection("Smaato", advertiserInfo);
            } else if (advertiserInfo[0].contains(ADVERTISER_ADMOB)) {
                adv = getInstanceViaReflection("Admob", advertiserInfo);
            } else if (advertiserInfo[0].contains(ADVERTISER_MOPUB)) {
                adv = getInstanceViaReflection("Mopub", advertiserInfo);
            } else if (advertiserInfo[0].contains(ADVERTISER_HUAWEI)) {
                adv = getInstanceViaReflection("Huawei", advertiserInfo);
            } else {
                adv = new Startapp(activity, advertiserInfo, this, advConstants);
            }
        }

        return adv;
    }

    /**
     * Loads a class with the given simple name from this class's own package, for example "Admob".
     * The class needs a constructor taking exactly (HasAdvertisingActivity, String[],
     * BannerManager, AdvertiserConstants). Any failure to load or construct it is printed and
     * replaced by a Startapp instance.
     */
    private Advertiser getInstanceViaReflection(String advertiserName,
                                                String[] advertiserInfo) {
        Advertiser adv = null;
        String advertiserClassName = getClass().getPackage().getName() + "."
                + advertiserName;
        try {
            Class advertiserClass = Class.forName(advertiserClassName);
            Constructor c = advertiserClass.getDeclaredConstructor(
                    HasAdvertisingActivity.class, String[].class, BannerManager.class, AdvertiserConstants.class
            );
            adv = (Advertiser) c.newInstance(activity, advertiserInfo, this, advConstants);
        } catch (Exception e) {
            e.printStackTrace();
            adv = new Startapp(activity, advertiserInfo, this, advConstants);
        }
        return adv;
    }

    /**
     * Only the interstitial provider in slot 1 takes part in saving instance state.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (advertisers[1] != null) {
            advertisers[1].onSaveInstanceState(savedInstanceState);
        }
    }

    /**
     * Same selection and failover as showInAppBanner, for the medium-rectangle list and slot 4. It
     * is gated only on that list being configured.
     */
    public boolean showMediumRectangle(int requestCode) {
        if (mediumRectangleAdvertisers == null) {
            return false;
        }
        Advertiser adv = null;
        String advs = alreadyFailedAdvertisers.get(requestCode);
        if (advs != null) {
            for (String[] advertiser : mediumRectangleAdvertisers) {
                if (!advs.contains(advertiser[0])) {
                    adv = getAdvertiser(advertiser, requestCode, MEDIUM_RECTANGLE);
                    break;
                }
            }
        } else {
            adv = getAdvertiser(mediumRectangleAdvertisers[0], requestCode, MEDIUM_RECTANGLE);
        }
        if (adv == null) {
            alreadyFailedAdvertisers.delete(requestCode);
            return false;
        } else {
            try {
                adv.showMediumRectangle_(requestCode);
            } catch (Exception e) {
                onBannerRequestCompleted(REQUEST_STATUS_FAILED,
                        requestCode, MEDIUM_RECTANGLE, adv,
                        "SMR:" + e.getMessage() + "_" + e.getClass().getSimpleName());
            }
        }
        return true;
    }

    /**
     * Wraps the provider's view in a new InterceptRelativeLayout, centered horizontally, full
     * width and content height. It binds the wrapper to the slot-4 provider and hands it to the
     * activity, returning the activity's answer.
     */
    boolean insertMediumRectangle(View view) {
        InterceptRelativeLayout rl = new InterceptRelativeLayout(activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A view can have only one parent. Calling removeAllViews on the old parent detaches it,
        // though it also removes any siblings that parent held.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeAllViews();
        }
        rl.addView(view, lp);
        rl.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rl.setAdvertiser(advertisers[4], MEDIUM_RECTANGLE);
        return activity.mediumRectangleReady(rl);
    }

    /**
     * Lets each clicked banner, in-app or medium rectangle, decide through its provider whether to
     * tear itself down. Empty slots are skipped.
     */
    public void destroyBannerAfterClick() {
        if (advertisers[IN_APP_BANNER] != null) {
            advertisers[IN_APP_BANNER].destroySmallBannerIfWasClicked();
        }
        if (advertisers[MEDIUM_RECTANGLE] != null) {
            advertisers[MEDIUM_RECTANGLE].destroyMRBannerIfWasClicked();
        }
    }
}
