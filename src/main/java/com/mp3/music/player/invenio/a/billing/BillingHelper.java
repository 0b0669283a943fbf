/*
 * Handles the single in-app "pro" item through Play Billing: it connects a BillingClient when
 * first needed, then either restores pro status from purchases already made or starts the purchase
 * flow, and stores each outcome with application.setUserIsPro. Both public entry points go through
 * initBilling, which runs a callback once the client is ready. The result of a new purchase
 * arrives later in purchasesUpdatedListener. Purchases found when checking are first confirmed by
 * the main server on a background thread, while a fresh purchase is granted at once and then
 * reported. Failures are never thrown; they are sent as numbered debug messages.
 */
package com.mp3.music.player.invenio.a.billing;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.debug.DebugInfoSender;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class BillingHelper {

    private final String LOG_TAG = "GGGGGGGGGGGGG";

    /**
     * These pieces build debug texts such as "CODE : 7  lf" for response 7 in the launch path; the
     * suffix tells launch ("lf") and check ("ch") reports apart.
     */
    private final String CODE = "CODE : ";
    private final String ACTION_LAUNCH = "  lf";
    private final String ACTION_CHECK = "  ch";

    /**
     * Null until the first initBilling call, then reused by every flow, so launch and check share
     * one connection and one purchases listener.
     */
    private BillingClient _billingClient;
    private RingtoneApplication application;

    public BillingHelper() {
        application = RingtoneApplication.getApplicationInstance();
    }//cons

    /**
     * Receives the billing setup response code; only BillingResponseCode.OK means the client can
     * be used inside act.
     */
    private interface Action {
        void act(int code);
    }//int

    /**
     * Registered on the client in initBilling, so it gets the outcome of every launchBillingFlow
     * call made through it.
     */
    PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                // An "already owned" failure still grants pro, because the user holds the item;
                // the code is also sent as a debug message.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED)
                    application.setUserIsPro(true, 3);
                new DebugInfoSender().sendDebugMessage(60, CODE + result.getResponseCode() + ACTION_LAUNCH);
            } else {
                // Only the first purchase is examined; check=false grants a PURCHASED item without
                // a server round trip.
                if (purchases != null && purchases.size() > 0) {
                    Purchase purchase = purchases.get(0);
                    checkPurchase(purchase, false);
                    // The order id is reported on a background thread without waiting for the
                    // result.
                    reportPurchase(purchase.getOrderId());
                }
            }
            disconnectBilling();
        }
    };

    /**
     * Restores pro status when purchases are checked. Pro is cleared only when the query succeeds
     * and returns no purchases; a failed setup or query just sends a debug message and leaves the
     * stored status as it was.
     */
    public void checkIfUserHadPurchasedPRO() {
        initBilling(responseCode -> {
            DebugInfoSender sender = new DebugInfoSender();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                if (_billingClient == null) {
                    application.setUserIsPro(true, 1000);
                } else {
                    // Query of in-app purchases cached by the Play Store, run synchronously inside
                    // the ready callback.
                    Purchase.PurchasesResult result = _billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        List<Purchase> list = result.getPurchasesList();
                        if (list != null && list.size() > 0) {
                            // check=true sends a PURCHASED item to the server for confirmation
                            // before pro is granted.
                            checkPurchase(list.get(0), true);
                        } else
                            application.setUserIsPro(false, 2);
                    } else
                        sender.sendDebugMessage(63, CODE + result.getResponseCode() + ACTION_CHECK);
                }
            } else
                sender.sendDebugMessage(61, CODE + responseCode + ACTION_CHECK);
            disconnectBilling();
        });
    }//checkIf

    /**
     * Builds the client once; the billing library requires enablePendingPurchases before build.
     * The callback runs at once on the caller's thread with OK when already connected; otherwise
     * it runs later with whatever code the connection setup returned.
     */
    private void initBilling(Action actionWhenPrepared) {
        if (_billingClient == null)
            _billingClient = BillingClient.newBuilder(application)
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        if (_billingClient.isReady())
            actionWhenPrepared.act(BillingClient.BillingResponseCode.OK);
        else
            _billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    actionWhenPrepared.act(billingResult.getResponseCode());
                }

                // A lost connection is ignored here; the next initBilling call sees isReady()
                // false and connects again.
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
    }//init

    /**
     * The activity hosts the purchase screen; a setup failure only sends a debug message and shows
     * no message to the user.
     */
    public void launchBillingFlow(final HasAdvertisingActivity activity) {
        initBilling(responseCode -> {
            DebugInfoSender sender = new DebugInfoSender();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                initSku(activity, sender);
            } else {
                sender.sendDebugMessage(61, CODE + responseCode + ACTION_LAUNCH);
            }
        });
    }

    /**
     * Queries details for the one pro item id, then launches the purchase screen; the purchase
     * result is delivered to purchasesUpdatedListener, not to this method.
     */
    private void initSku(final HasAdvertisingActivity activity, final DebugInfoSender sender) {
        List<String> skuDetailsList = new ArrayList<>();

        skuDetailsList.add(SecureConstants.getInstance().PRO_VERSION_ITEM_ID);

        SkuDetailsParams.Builder skuDetailsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsBuilder.setSkusList(skuDetailsList)
                .setType(BillingClient.SkuType.INAPP);

        if (_billingClient != null) {
            _billingClient.querySkuDetailsAsync(skuDetailsBuilder.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                    // The JSON object is cut out of SkuDetails' string form
                                    String json = skuDetailsList.get(0).toString();
                                    // Example: for "SkuDetails: {\"productId\":\"x\"}" the "{" is
                                    // at index 12, and the substring through the first "}"
                                    // inclusive yields {"productId":"x"}.
                                    int firstBracketNumber = json.indexOf("{");
                                    int secondBracketNumber = json.indexOf("}");
                                    json = json.substring(firstBracketNumber, secondBracketNumber + 1);
                                    // The SkuDetails constructor throws JSONException on text it
                                    // cannot parse; the catch below turns that, or any other
                                    // exception, into a toast.
                                    try {
                                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                .setSkuDetails(new SkuDetails(json))
                                                .build();

                                        // Starts as a value other than OK, so a null client is
                                        // also reported by the check below.
                                        int responseCode = -2;
                                        if (_billingClient == null)
                                            showToast(activity, "Service failed 1");
                                        else
                                            responseCode = _billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
                                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                                            sender.sendDebugMessage(64, CODE + responseCode + ACTION_LAUNCH);
                                        }
                                    } catch (Exception e) {
                                        showToast(activity, "Wrong json param, while forming sku details");
                                    }
                                } else {
                                    // The query succeeded but returned no details for the item, so
                                    // there is nothing to buy.
                                    sender.sendDebugMessage(65, ACTION_LAUNCH);
                                }
                            } else {
                                sender.sendDebugMessage(62, CODE + billingResult.getResponseCode() + ACTION_LAUNCH);
                            }
                        }
                    });
        } else
            showToast(activity, "Service failed 1");
    }//launch

    private void disconnectBilling() {
    }//disc

    /**
     * Billing callbacks may not run on the main thread, so the toast is posted to the UI thread;
     * it uses the application context, and a null activity shows nothing.
     */
    private void showToast(final Activity activity, final String message) {
        if (activity != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CustomToast.makeText(application, message, Toast.LENGTH_LONG).show();
                }
            });
    }//show

    /**
     * Sends the purchase fields as query parameters in a GET request on a low-priority background
     * thread; the response is only logged.
     */
    private void savePurchaseToCustomServer(final String orderId,
                                            final String purchaseToken,
                                            final String sku,
                                            final long purchaseTime,
                                            final String packName) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream stream = null;
                try {
                    connection = (HttpURLConnection) new URL("https://purchase-store.example"
                            + "/update_purchase?orderid=" + orderId
                            + "&token=" + purchaseToken
                            + "&time=" + purchaseTime
                            + "&packagename=" + packName
                            + "&api=" + Build.VERSION.SDK_INT
                            + "&sku=" + sku
                            + "&device=" + Build.BRAND + "_"
                            + Build.MODEL + "_"
                            + Build.MANUFACTURER
                            + "&u_email=buyer@mail.example").openConnection();
                    connection.setRequestMethod(SecureConstants.getInstance().GET);
                    connection.connect();
                    stream = connection.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    int r = stream.read();
                    while (r > 0) {
                        builder.append(r);
                        r = stream.read();
                    }
                    // The response is logged and never parsed, so the request's outcome changes no
                    // state.
                    Log.v(LOG_TAG, builder.toString());
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The finally block disconnects and closes the stream again, covering the
                    // paths where an exception skipped the calls in the try block.
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                }
            }
        });
        // Minimum priority keeps this network work from competing with UI threads.
        thread.setPriority(Thread.MIN_PRIORITY);
        // Swallows any throwable that escapes run, so a failure here does not reach the default
        // handler, which on Android ends the process.
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread th, Throwable ex) {
                return;
            }
        });
        thread.start();
    }//quickStartPost

    /**
     * Tells the main server about a new order id (inc_p=true); the response is only logged.
     */
    private void reportPurchase(final String purchaseID) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                InputStream stream = null;
                try {
                    connection = (HttpURLConnection) new URL(SecureConstants.getInstance().MAIN_SERVER
                            + "/billing?inc_p=true&id=" + purchaseID).openConnection();
                    connection.setRequestMethod(SecureConstants.getInstance().GET);
                    connection.connect();
                    stream = connection.getInputStream();
                    StringBuilder builder = new StringBuilder();
                    int r = stream.read();
                    while (r > 0) {
                        builder.append(r);
                        r = stream.read();
                    }
                    Log.v(LOG_TAG, builder.toString());
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        try {
                            connection.disconnect();
                        } catch (Exception ignored) {
                        }
                    }
                    if (stream != null)
                        try {
                            stream.close();
                        } catch (Exception ignored) {
                        }
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread th, Throwable ex) {
                return;
            }
        });
        thread.start();
    }//reportPurchase

    /**
     * A purchase that is null, belongs to another package, or whose text lacks the pro item id
     * clears pro. A pending purchase counts as pro while it is under 259,200,000 ms (72 hours)
     * old; an older pending one, or any other state, changes nothing. A PURCHASED item is granted
     * at once, or confirmed by the server first when check is true.
     */
    private void checkPurchase(Purchase purchase, boolean check) {
        if (purchase == null
                || !purchase.getPackageName().equals(application.getPackageName())
                || !purchase.toString().contains(SecureConstants.getInstance().PRO_VERSION_ITEM_ID))
            application.setUserIsPro(false, 50);
        else {
            // Example: a pending purchase made 80 hours ago is 288,000,000 ms old, fails this
            // test, is not PURCHASED, and so leaves the status unchanged.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING
                    && System.currentTimeMillis() - purchase.getPurchaseTime() < 259_200_000)
                application.setUserIsPro(true, 111);
            else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                if (check)
                    checkPurchaseStatus(purchase, application.getPackageName());
                else
                    application.setUserIsPro(true, 1);
            }
        }
    }//check

    /**
     * Asks the main server about the purchase token on a background thread. Only HTTP response
     * code 600 grants pro and acknowledges the purchase if needed; any other code clears pro; an
     * exception such as a network failure leaves the status unchanged.
     */
    private void checkPurchaseStatus(final Purchase purchase,
                                     final String packString) {

        Thread thread = new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(
                        SecureConstants.getInstance().MAIN_SERVER
                                + "/get_purchase_status?token=" + purchase.getPurchaseToken()
                                + "&packagename=" + packString).openConnection();
                connection.setRequestMethod(SecureConstants.getInstance().GET);
                connection.connect();
                int code = connection.getResponseCode();

                Utils.logForDebug("GGGGGGGGGGGGG", "RESP CODE " + code + "  " + connection.getURL());
                if (code == 600) {
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.getPurchaseToken())
                                        .build();
                        // Acknowledgement runs asynchronously; its result is only sent as a debug
                        // message, and pro is granted below without waiting for it.
                        _billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                result -> new DebugInfoSender()
                                        .sendDebugMessage(67, result.getResponseCode() + "  " + result.getDebugMessage()));
                    }
                    application.setUserIsPro(true, 100);
                } else
                    application.setUserIsPro(false, 101);
                connection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    try {
                        connection.disconnect();
                    } catch (Exception ignored) {
                    }
                }
            }
        });
        thread.setPriority(Thread.MIN_PRIORITY);
        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread th, Throwable ex) {
                return;
            }
        });
        thread.start();
    }//request
}
