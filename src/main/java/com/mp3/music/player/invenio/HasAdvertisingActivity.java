/*
 * Base activity that decides which ads a screen shows and ties the ad worker to the activity's
 * lifecycle. On create, if the AP prefs singleton reports it is initialized, a marker string
 * looked up by ADVERTISING_TAG is scanned for substrings that switch on four ad kinds, and
 * resolveAdvertising runs one second later. resolveAdvertising builds a single aw worker, after an
 * optional GDPR step. Back press, resume, rotation, destroy and pro-purchase callbacks forward to
 * that worker only while it is non-null. The class also tracks one CustomDialog so back presses
 * and rotations can close or re-show it, and applies the saved app language to the base context.
 */
package com.mp3.music.player.invenio;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.a.AP;
import com.mp3.music.player.invenio.a.GDPR;
import com.mp3.music.player.invenio.a.aw;
import com.mp3.music.player.invenio.a.billing.BillingPreferences;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.preferences.ContextWrapper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.dd.DDR;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.util.Locale;
import java.util.Random;

public class HasAdvertisingActivity extends CustomStringActivity {
     
    /**
     * Set in onCreate to the runtime subclass's simple name, so debug logs name the concrete
     * screen.
     */
    protected String LOG_TAG;
    /**
     * Counts scheduled calls to showFullScreenBannerIfAvailable since the last slot, and is reset
     * to 0 whenever it reaches the schedule's tens digit.
     */
    private int fullScreenBannerShowAttempts = 0;
    /**
     * -1 means the schedule has not been fetched yet, so a failed fetch is retried on the next
     * call. A fetched 0 is kept and never fetched again.
     */
    private  int interstitialOnRequestStatus = -1;
    /**
     * Counts scheduled full-screen shows for this activity instance, capped by the schedule's
     * units digit.
     */
    private  int interstitalCounter = 0;
    /**
     * While true, resolveAdvertising and showFullScreenBannerIfAvailable do nothing.
     */
    private boolean inPause = false;
    /**
     * A dialog counts as showing only when this reference is set and dialogStateShowing is true.
     */
    private CustomDialog invDialog = null;
    private boolean dialogStateShowing = false;
    /**
     * Limits the back-press full-screen ad to one successful show per activity instance.
     */
    private boolean backPressInterstitialWasShown = false;
    protected boolean showFullScreenOnBackPress = false;
    private boolean showInAppBanner = true;
    private boolean showFullScreenBanner = true;
    private boolean showAnotherAdvertisement = true;
    private Random random;
    protected String ADVERTISING_TAG = null;
    /**
     * Read once when the activity object is built; every use checks it for null.
     */
    private RingtoneApplication.MusicServiceHelper musicServiceHelper = RingtoneApplication.getApplicationInstance().getMusicServiceHelper();
    private int backPressCounter = 0;
    /**
     * Set only when a full-screen show paused running playback; from then on each onResume asks
     * the worker to cache another full-screen ad.
     */
    private boolean fsWasShown = false;
    
    protected final String ADVERTISER_PACKAGE = "com.mp3.music.player.invenio.a.";
    protected final String ADVERTISER_WORKER_CLASS = ADVERTISER_PACKAGE+"aw";
    protected final String ADVERTISER_PREFS_CLASS = ADVERTISER_PACKAGE+"AP";
    /**
     * Assigned only inside resolveAdvertising's runnable, which also creates random, so random is
     * non-null whenever this field is non-null.
     */
    private aw advertiserWorker;
    private AP advertiserPrefs;
    private RelativeLayout mainFrame;

    protected ApplicationPrefrences appPrefsInstance;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        advertiserPrefs = AP.getInstance();
        appPrefsInstance = ApplicationPrefrences.getInstance();
        LOG_TAG = this.getClass().getSimpleName();
        inPause = false;

        // A null marker string leaves every ad kind off for this screen.
        if(advertiserPrefs.isAPIninitialized()) {
            String tmpValsForPerifericalChecks = advertiserPrefs.getPeriphericalActivityAdvertisingInfo(getActivitiesAddExtra());
            if(tmpValsForPerifericalChecks != null) {
                // Each flag is true when its substring occurs anywhere in the string, so order and
                // other characters do not matter: for example, "_s__b_" turns on only the in-app
                // banner and the back-press full-screen.
                final boolean showInAppBanner = tmpValsForPerifericalChecks.contains("_s_");
                final boolean showFullScreenBanner = tmpValsForPerifericalChecks.contains("_f_");
                final boolean showFullScreenOnBackPress = tmpValsForPerifericalChecks.contains("_b_");
                final boolean showAnotherAdvertisement = tmpValsForPerifericalChecks.contains("_a_");
                // The local flags shadow the fields of the same names; resolveAdvertising copies
                // them into the fields after a 1000 ms delay.
                new Handler().postDelayed(
                        () -> resolveAdvertising(showInAppBanner, showFullScreenBanner, showFullScreenOnBackPress, showAnotherAdvertisement, 1),
                        1000);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // An open tracked dialog consumes the press, and nothing else happens.
        if(dismissCustomDialog()) return;
        backPressCounter++;
        // From the fifth press on, the default back handling runs here, before the ad check below.
        if(backPressCounter > 4)
            super.onBackPressed();
        // When the worker reports that it showed the back-press ad, playback is paused and the
        // press is consumed so the activity stays. Any exception falls through to the default
        // handling.
        if(showFullScreenOnBackPress && !backPressInterstitialWasShown && advertiserWorker != null) {
            try {
                if (advertiserWorker.showFullScreenOnBackPressed()) {
                    if(musicServiceHelper != null && musicServiceHelper.isPlaying()) {
                        musicServiceHelper.pausePlayer();
                    }
                    backPressInterstitialWasShown = true;
                    return;
                }
            } catch (Exception e) {
            }
        }
        super.onBackPressed();
    }

    public void askToBuyProVersion () {
        // The positive button launches billing. If that fails, DebugInfoSender receives code 66
        // and "ClassName : message" ("null" when there is no message), and the dialog is dismissed
        // either way.
        final CustomDialog cdb = new CustomDialog(this)
                .setMessage(BillingPreferences.getBillingPreferences().getPreBillingMessage())
                .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null)
                .setPositiveButton(getCustomString(R.string.otunt_bko),
                        (dialogInterface, i) -> {
                            try {
                                RingtoneApplication.getApplicationInstance().launchBillingFlow(this);
                            } catch (Exception e) {
                                new DebugInfoSender().sendDebugMessage(66,
                                        e.getClass().getSimpleName() +" : "+
                                                (e.getMessage() == null ? "null" : e.getMessage()) );
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        });
        showCustomDialog(cdb);
    }

    /**
     * Passing state false with setNull false also forgets the dialog; with setNull true the
     * reference is kept.
     */
    public void setDialogStateShowing(CustomDialog cdb, boolean state, boolean setNull) throws Exception {
        if( cdb == null )
            throw new Exception("Should be called from dialog");
        dialogStateShowing = state;
        if(!state && !setNull)
            invDialog = null;
    }

    private boolean isInvenioDialogShowing() {
        return invDialog != null && dialogStateShowing;
    }

    /**
     * Always replaces the tracked dialog, but calls show() only when no tracked dialog counts as
     * showing; show()'s return value becomes the showing state.
     */
    public void showCustomDialog(CustomDialog cdb) {
        invDialog = cdb;
        if(!isInvenioDialogShowing())
            dialogStateShowing = invDialog.show();
    }

    /**
     * Returns true only when it dismissed a tracked dialog, which is how onBackPressed knows to
     * stop there.
     */
    public boolean dismissCustomDialog(){
        if(isInvenioDialogShowing()) {
            invDialog.dismiss();
            return true;
        }
        return false;
    }

    /**
     * A null tag makes showFullScreenBannerIfAvailable show on every call, with no schedule.
     */
    public String getActivitiesAddExtra() {
        return ADVERTISING_TAG;
    }

    @Override
    protected void onPause() {
        super.onPause();
        inPause = true;
            // Hides the custom toast view, when the layout has one, before the activity leaves the
            // foreground.
            final View customToastLayout = findViewById(R.id.custom_toast);
            if(customToastLayout != null)
                customToastLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        inPause = false;
        if(fsWasShown){
            try {
                cacheFullScreenBannerViaReflection();
            } catch (Exception e) {
            }
        }
        // Every resume calls destroyBannerAfterClick on the worker, when there is one.
        if( advertiserWorker != null )
            advertiserWorker.destroyBannerAfterClick();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Utils.logForDebug(LOG_TAG, "advertise worker "+advertiserWorker+"      "+invDialog);
        super.onConfigurationChanged(newConfig);
        if( advertiserWorker != null) {
            try {
                advertiserWorker.changeOrientation();
            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
            }
        }
        // Re-showing depends on dismiss(true) clearing the showing state first; otherwise
        // showCustomDialog would skip show().
        if(isInvenioDialogShowing()) {
            invDialog.dismiss(true);
            showCustomDialog(invDialog);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if( advertiserWorker != null) {
            try {
                advertiserWorker.destroyAdvertiser();
                // Calls a hook that is empty in this class; it runs only when a worker existed and
                // its destroy did not throw.
                removeMediumRectangleView();
            } catch (Exception e) {
                Utils.printStackTraceOnlyForDebug(e);
            }
        }
    }

    public boolean isInPauseNow () {
        return inPause;
    }

    public void showFullScreenBannerIfAvailable() {
        if(isInPauseNow()) return;
        if(getActivitiesAddExtra() != null) {
            ++fullScreenBannerShowAttempts;
            // The schedule applies only to the tags "ALA" and "C"; any other tag shows on every
            // call.
            if (getActivitiesAddExtra().equals("ALA") || getActivitiesAddExtra().equals("C")) {
                if ( interstitialOnRequestStatus < 0 ) {
                    try {
                        interstitialOnRequestStatus = advertiserPrefs.getFullScreenSchedule();
                    } catch (Exception e) {
                        Utils.printStackTraceOnlyForDebug(e);
                    }
                }
                // Schedule: tens digit = attempts between shows, units digit = max shows per session
                if ( interstitialOnRequestStatus > 0 ) {
                    // Example: a schedule of 32 gives a slot on every 3rd call (3rd, 6th, 9th…)
                    // and at most 2 shows, so the third slot resets the counter but shows nothing.
                    // A value of 0 or less keeps resetting the counter, so nothing is shown.
                    int priv = interstitialOnRequestStatus / 10;
                    if (fullScreenBannerShowAttempts == priv) {
                        fullScreenBannerShowAttempts = 0;
                        int maxFullScreenForSession = interstitialOnRequestStatus % 10;
                        if (advertiserWorker != null && interstitalCounter < maxFullScreenForSession) {
                            showFullScreenViaReflection();
                            ++interstitalCounter;
                        }
                    }
                } else {
                    fullScreenBannerShowAttempts = 0;
                }
            } else {
                showFullScreenViaReflection();
            }
        } else {
            showFullScreenViaReflection();
        }
    }

    private void cacheFullScreenBannerViaReflection() throws Exception {
        // Each cache request gets a new random int in 0 to Integer.MAX_VALUE-1.
        if(advertiserWorker != null)
            advertiserWorker.cacheFullScreenBanner(random.nextInt(Integer.MAX_VALUE));
    }

    private void showFullScreenViaReflection() {
        // The show is attempted whether or not music plays; fsWasShown is set only when playback
        // was running and got paused.
        if(advertiserWorker != null)
        try {
            advertiserWorker.showFullScreenBanner();
            if(musicServiceHelper != null && musicServiceHelper.isPlaying()){
                musicServiceHelper.pausePlayer();
                fsWasShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFullScreenBannerCached(){
    }

    protected void resolveAdvertising(final boolean showInAppBanner, final boolean showFullScreenBanner,
                                      final boolean showFullScreenOnBackPress, final boolean showAnotherAdvertisement, int timeoutIndex) {

        // These early returns leave the stored flags unchanged, so previous settings stay in
        // force.
        if(RingtoneApplication.getApplicationInstance().isUserPRO()) return;
        if(!DDR.DDR_IS_READY) return;
        if(isInPauseNow()) return;
        this.showInAppBanner = showInAppBanner;
        this.showFullScreenBanner = showFullScreenBanner;
        this.showFullScreenOnBackPress = showFullScreenOnBackPress;
        this.showAnotherAdvertisement = showAnotherAdvertisement;

        // The first run creates the worker, applies its settings and requests each enabled ad
        // kind. Later runs only call cfsIfItWasShown. If the aw constructor throws, the worker
        // stays null and the next call tries again.
        final Runnable tmp = () -> {
            if (advertiserWorker == null) {
                try {
                    advertiserWorker = new aw(this);
                    if(random == null)
                        random = new Random();
                    try {
                        advertiserWorker.changeAdvertisingSettings();

                        if (showInAppBanner)
                            advertiserWorker.showInAppBanner(random.nextInt(Integer.MAX_VALUE));
                        if (showFullScreenBanner )
                            cacheFullScreenBannerViaReflection();
                        if(showFullScreenOnBackPress)
                            advertiserWorker.cacheFullScreenBannerForBackPress(random.nextInt(Integer.MAX_VALUE));
                        initMediumRectangleIfAdapterInitializeAndHasResults();

                    } catch (Exception e) {
                        Utils.printStackTraceOnlyForDebug(e);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    advertiserWorker.cfsIfItWasShown(random.nextInt(Integer.MAX_VALUE));
                } catch (Exception e) {
                    Utils.printStackTraceOnlyForDebug(e);
                }
            }
        };
        // When the user is subject to GDPR, init gets 3000L. On true the runnable runs now;
        // otherwise it is posted after (long)(3000 + 1.5) = 3001 ms, and is not checked again
        // against the pause state.
        if(advertiserPrefs.getSubjectToGDPR()) {
            GDPR gdprInstance = new GDPR();
            boolean success = gdprInstance.init(this, 3000L);
            if(success) {
                tmp.run();
            }
            else
                new Handler().postDelayed(tmp, (long)((double)3000 + 1.5));
        } else
            tmp.run();
}

    protected void initMediumRectangleIfAdapterInitializeAndHasResults(){

    }

    public boolean mediumRectangleReady(View v) {
        return false;
    }

    protected void destroyAdvertising() {
        // The worker is set to null even if destroy throws, so later forwards become no-ops and
        // the next resolveAdvertising builds a new worker.
        if( advertiserWorker != null) {
            try {
                advertiserWorker.destroyAdvertiser();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        advertiserWorker = null;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the prefs field may still be null here.
        if(appPrefsInstance == null)
            appPrefsInstance = ApplicationPrefrences.getInstance();
        String appLanguage = appPrefsInstance.getAppLanguage();
        // The saved language string becomes the process-wide default locale and the locale of the
        // wrapped base context.
        Locale locale = new Locale(appLanguage);
        Locale.setDefault(locale);
        super.attachBaseContext(ContextWrapper.wrap(base, locale));
    }

    public void openFolderSettings(){

    }

    public void setProVersionInfo(boolean has, int advertisingStatus) {
        // Only has == true acts, by tearing down all ads for this activity.
        if(has)
            destroyAdvertising();
    }

    public int getInAppPositionHolderId() {
        // Returns -1 when there is no worker.
        if( advertiserWorker != null)
            return advertiserWorker.getAdvertisingViewHolderId();
        return -1;
    }

    public void initMediumRectangle(){
        // Guarded by the worker check, which also guarantees random has been created.
        if( advertiserWorker != null)
            advertiserWorker.showMediumRectangle(random.nextInt(Integer.MAX_VALUE));
    }

    public void removeMediumRectangleView(){

    }

    public void changeAlbumImage(int position, Object data){

    }

    public void setActivityResultRedirect(long songId, int position){

    }
}
