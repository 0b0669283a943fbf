/*
 * Checks and requests runtime permissions, the system write-settings grant and the SD card
 * document tree, and routes every outcome to the grantPermission and deniedPermission hooks that
 * subclasses override. Answers from the permission dialog arrive in onRequestPermissionsResult,
 * while the settings screen and the tree picker answer through onActivityResult, so subclasses
 * tell them apart only by request code. The lifecycle methods keep the application's
 * current-activity reference on the live screen, and they send the user back to LaunchActivity
 * when the library loader is missing. A single progress dialog is kept in a field, and every
 * change to it is posted to the UI thread.
 */
package com.mp3.music.player.invenio;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mp3.music.player.invenio.musicplayer.interfaces.CanRequestRoot;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.utils.Constants;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.view.CustomDialog;

/**
 * A screen that asks for the permissions its jobs need and hands the answers to
 * grantPermission / deniedPermission: 22 storage, 10 microphone, 244 contacts (from the
 * permission dialog), 3 the SD card's document tree and 234 the write-settings screen (from
 * their activity results). It registers itself as the current activity while it is resumed.
 */
public class NeedPermissionActivity extends HasAdvertisingActivity {
    /**
     * These codes come back unchanged in the grant and deny hooks, so subclasses compare against
     * them; they must stay distinct from each other and from any code a subclass uses for its own
     * results.
     */
    public static final int STORAGE_REQUEST = 22;
    public static final int CONTACTS_REQUEST = 244;
    public static final int WRITE_SETTINGS_REQUEST = 234;
    public static final int TREE_REQUEST = 3;
    /**
     * Only opens the app's system details page; onActivityResult has no branch for this code, so
     * its result is ignored.
     */
    private static final int APP_DETAILS_REQUEST = 2222;

    /**
     * Read when the screen object is built, so the application instance must already be set by
     * then.
     */
    protected RingtoneApplication appInstance = RingtoneApplication.getApplicationInstance();
    /** Set when the screen can't go on: the library isn't loaded, so the app starts again. */
    protected boolean terminateActivity = false;
    /**
     * The one progress dialog of this screen: each showProgressDialog replaces it,
     * dismissProgressDialog clears it, and it is only touched on the UI thread.
     */
    private CustomDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screens implementing CanCreateDataLoaderInstance may start without the loader. Any other
        // screen goes to LaunchActivity with CLEAR_TOP and finishes, so subclasses must check
        // terminateActivity right after super.onCreate and stop there.
        if (appInstance.getDataLoaderInstance() == null && !(this instanceof CanCreateDataLoaderInstance)) {
            terminateActivity = true;
            startActivity(new Intent(this, LaunchActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            finish();
        } else {
            // The screen is the app's current one from its creation on, so that what its onCreate
            // starts finds it (the library's remote configuration).
            appInstance.setCurrentActivity(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on every resume, because onPause removes it; the screen most recently resumed
        // is the current one.
        appInstance.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so a paused screen stops being the current
        // one.
        appInstance.removeCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appInstance.removeCurrentActivity(this);
    }

    /**
     * Empty hook: subclasses override it to carry on with the job that needed the permission;
     * requestCode is one of the constants above.
     */
    protected void grantPermission(int requestCode) {
    }

    /**
     * Tree grants arrive here with the chosen URI. By default the URI is dropped and the
     * one-argument hook runs, so a subclass that needs only the code overrides that one.
     */
    protected void grantPermission(int requestCode, Uri uri) {
        grantPermission(requestCode);
    }

    /**
     * Empty hook for a refusal or a cancelled screen; subclasses override it, for example to call
     * showAppDetailSettingsDialog or forcedStop.
     */
    protected void deniedPermission(int requestCode) {
    }

    protected boolean isContactActivity() {
        return false;
    }

    /**
     * True only when every listed permission is held; an empty list counts as granted.
     */
    private boolean granted(String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * Returns at once whether all are held. When some are missing and ask is true, it also posts
     * the system request to the UI thread, so the user's answer arrives later in
     * onRequestPermissionsResult, not in this return value.
     */
    private boolean checkPermissions(boolean ask, int requestCode, String... permissions) {
        if (granted(permissions))
            return true;
        if (ask)
            runOnUiThread(() -> ActivityCompat.requestPermissions(this, permissions, requestCode));
        return false;
    }

    public boolean checkWriteStoragePermission(boolean ask) {
        // Write and read are asked for together, so refusing either one leads to
        // deniedPermission(22).
        return checkPermissions(ask, STORAGE_REQUEST,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public boolean checkWriteContactPermission(boolean ask) {
        return checkPermissions(ask, CONTACTS_REQUEST,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS);
    }

    /** True when the app may change system settings; otherwise opens the screen that allows it. */
    public boolean checkWriteSettingsPermission() {
        // Below Android 6.0 the grant comes with the install, so no screen opens; otherwise the
        // answer returns through onActivityResult under WRITE_SETTINGS_REQUEST.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this))
            return true;
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, WRITE_SETTINGS_REQUEST);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Starts false for an empty result array, which the system delivers when the request was
        // interrupted, so an interrupted request counts as denied.
        boolean allGranted = grantResults.length > 0;
        // Example: results [GRANTED, DENIED] make the flag true, then false, so deniedPermission
        // runs for the whole group.
        for (int result : grantResults)
            allGranted &= result == PackageManager.PERMISSION_GRANTED;
        if (allGranted)
            grantPermission(requestCode);
        else
            deniedPermission(requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TREE_REQUEST) {
            // data can be null when the picker is cancelled, so the URI is read defensively before
            // the result code is checked.
            Uri treeUri = data == null ? null : data.getData();
            if (resultCode == RESULT_OK && treeUri != null) {
                // The persistable grant keeps read and write access to the tree across restarts,
                // and the saved URI string lets later storage work reuse it without asking again.
                getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                ApplicationPrefrences.getInstance().setTreeUri(treeUri.toString());
                grantPermission(requestCode, treeUri);
            } else {
                // A refusal is recorded as well, as Constants' DENY_TREE_URI value, instead of
                // leaving the previous URI in place.
                ApplicationPrefrences.getInstance().setTreeUri(Constants.getInstance().DENY_TREE_URI);
                deniedPermission(requestCode);
            }
            // Runs after either outcome, so a CanRequestRoot screen continues its flow whether or
            // not the tree was granted.
            if (this instanceof CanRequestRoot)
                ((CanRequestRoot) this).afterRootGrantOrFailed();
        } else if (requestCode == WRITE_SETTINGS_REQUEST) {
            // The settings screen's result code is not used; the permission is checked again,
            // because the user can leave that screen either way.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(this))
                grantPermission(requestCode);
            else
                deniedPermission(requestCode);
        }
    }

    /** Closes the screen when the permission it needs is missing. */
    public void forcedStop() {
        // The flag is set before finish, so subclass code still running, such as the rest of its
        // onCreate, can see that the screen is closing.
        terminateActivity = true;
        finish();
    }

    /** Starts the grant of write access to the SD card (request 3). */
    public void getSdcardWrittableUri() {
        // The picker's answer comes back through onActivityResult, which stores the URI and calls
        // the grant or deny hook.
        StorageHelper.getInstance().runCheckSdkRootIntent(this);
    }

    /**
     * Shows the message with two buttons: the negative one only closes the dialog, and the
     * positive one opens the app's system details page and, with finishAfter, then closes this
     * screen.
     */
    public void showAppDetailSettingsDialog(int messageId, boolean finishAfter) {
        CustomDialog dialog = new CustomDialog(this)
                .setMessage(getCustomString(messageId))
                .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), (d, which) -> d.dismiss())
                .setPositiveButton(getCustomString(R.string.otunt_bko), (d, which) -> {
                    d.dismiss();
                    startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.parse("package:" + getPackageName())), APP_DETAILS_REQUEST);
                    if (finishAfter)
                        finish();
                });
        showCustomDialog(dialog);
    }

    public void showProgressDialog() {
        // Shown at once, with no title and no cancel button.
        showProgressDialog(null, 0, null);
    }

    public void showProgressDialog(String title) {
        showProgressDialog(title, 0, null);
    }

    /**
     * A modal dialog with a spinning progress bar, shown after delayMillis; with a listener it has
     * a cancel button that calls it.
     */
    public void showProgressDialog(String title, int delayMillis, CustomDialog.OnClickListener cancelListener) {
        // Posted to the UI thread so worker threads can call it; any earlier dialog is dismissed
        // first, so only one is ever open.
        runOnUiThread(() -> {
            if (progressDialog != null)
                progressDialog.dismiss();
            ProgressBar progressBar = new ProgressBar(this);
            // Not cancelable, so the back key and outside taps leave it open; it goes away through
            // dismissProgressDialog or whatever the cancel listener does.
            progressDialog = new CustomDialog(this).setCancelable(false)
                    .setContentView(progressBar, new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            if (title != null)
                progressDialog.setTitle(title);
            if (cancelListener != null)
                progressDialog.setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), cancelListener);
            progressDialog.show(delayMillis);
        });
    }

    public void setProgressDialogTitle(String title) {
        runOnUiThread(() -> {
            // Does nothing when no dialog is open, so a title update that arrives after dismissal
            // is dropped.
            if (progressDialog != null)
                progressDialog.setTitle(title);
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Clearing the field makes later title updates and dismissals do nothing until a
                // new dialog is shown.
                progressDialog = null;
            }
        });
    }
}
