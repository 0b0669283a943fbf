/*
 * Runs the screen that backs up and restores tracks through a cloud storage service, using the
 * shared BackUpHelper singleton for every sign-in, backup and restore action. onCreate registers
 * this activity as the helper's callback, builds the cloud icon row, binds the views in initUI and
 * then syncs them with the helper in initServers. The helper reports progress and results through
 * onBackUpCallback, which switches controls, progress bars and dialogs according to the event
 * code. Clicks and checkbox changes go straight back to the helper, and onDestroy unregisters the
 * callback.
 */
package com.mp3.music.player.invenio.backup;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Pair;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.graphics.drawable.DrawableCompat;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.musicplayer.view.ColoredCheckBox;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BackUpActivity extends NeedPermissionActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ColoredCheckBox useOnlyWifi, autoBackup;
    private AppCompatButton btnRestore, btnLog, btnBackup;
    private ProgressBar trackProgress, backupProgress;
    private LinearLayout backupProgressHolder;
    private RelativeLayout progressHolder;
    private TextView processTitle, trackProgressValue, backupProgressValue;
    /**
     * Holds the view ids of the selectable cloud icons, and cloudIcons holds the matching
     * ImageViews at the same indexes; both have 3 entries when the helper has no Google Drive
     * wrapper and 4 otherwise.
     */
    private int[] iconViewID;
    private ImageView[] cloudIcons;
    private ImageView cloudIcon;
    private TextView accountEmail, cloudText, processError, lastBackupInfo;
    private TextView cloudBackupInfo;
    private BackUpHelper backUpHelper;
    private LinearLayout selectBackupContent;
    /**
     * Request code for the system settings screen opened from the offline dialog; onActivityResult
     * uses it to tell that return apart from results it hands to the helper.
     */
    private final int REQUEST_OPEN_SETTINGS = 5555;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_activity);
        getSupportActionBar().setTitle(getCustomString(R.string.ilkpeua_bttc));
        // The callback is set before initServers runs, so any sign-in started there can report
        // back to this activity.
        backUpHelper = BackUpHelper.getInstance();
        backUpHelper.setCallback(this);
        // The arrays must be filled before initUI, whose icon loop reads iconViewID.length and
        // writes into cloudIcons; with no Drive wrapper the Google icon is hidden and left out of
        // both arrays.
        if (backUpHelper.getGoogleDriveWrapper() == null) {
            cloudIcons = new ImageView[3];
            iconViewID = new int[]{R.id.icon_dropbox, R.id.icon_box, R.id.icon_one_drive};
            findViewById(R.id.icon_google).setVisibility(View.GONE);
        } else {
            cloudIcons = new ImageView[4];
            iconViewID = new int[]{R.id.icon_google, R.id.icon_dropbox, R.id.icon_box, R.id.icon_one_drive};
        }
        // initUI has to run first because initServers sets the visibility and text of views that
        // initUI looks up.
        initUI();
        initServers();
    }

    /**
     * Decides what the screen shows from the connection and the helper's state: the offline
     * dialog, an operation already in progress, a signed-in account, or no account. It runs again
     * after the settings screen returns and after a configuration change.
     */
    private void initServers() {
        if (!RingtoneApplication.getApplicationInstance().isOnline()) {
            // The dialog can't be cancelled, so the user has to pick one of its two buttons: open
            // system settings for a result, which re-runs this method, or dismiss it and close the
            // activity.
            showCustomDialog(new CustomDialog(this).setTitle(getCustomString(R.string.rrero)).setMessage(getCustomString(R.string.nooonecn_cnti)).setCancelable(false)
                    .setPositiveButton(getCustomString(R.string.tisegwi_losnie_nnftti_bda_gop), (arg0, arg1) -> {
                        startActivityForResult(new Intent(Settings.ACTION_SETTINGS), REQUEST_OPEN_SETTINGS);
                        arg0.dismiss();
                    })
                    .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), (arg0, arg1) -> {
                        arg0.dismiss();
                        finish();
                    }));
        } else {
            BackUpHelper.getInstance().initServers(this);
            // The auto-backup checkbox is hidden while cloud id 3 is the current backup cloud; the
            // icon click handler applies the same rule.
            if (BackUpHelper.getInstance().getCurrenCloudBackupId() == 3) {
                autoBackup.setVisibility(View.INVISIBLE);
            } else {
                autoBackup.setVisibility(View.VISIBLE);
            }
            // If an operation is already running, for example when the activity is recreated
            // during a backup, the controls are disabled and the progress panel is shown with
            // indeterminate bars. Mode 4 gets the same title string as the restore button, and any
            // other mode gets the backup button's string.
            if (BackUpHelper.getInstance().isProcessing) {
                turnOnOffControls(false);
                processTitle.setText(getCustomString(BackUpHelper.getInstance().getMode() == 4 ? R.string._ierrelttseto : R.string.ilkpeua_bttc));
                progressHolder.setVisibility(View.GONE);
                backupProgressHolder.setVisibility(View.VISIBLE);
                trackProgress.setIndeterminate(true);
                backupProgress.setIndeterminate(true);
                trackProgressValue.setText(getCustomString(R.string.nprreipga));
            } else {
                if (BackUpHelper.getInstance().isSignInBefore()) {
                    // A user who signed in before but isn't fully signed in now is signed in again
                    // with the second argument true. A fully signed-in user only needs the account
                    // details refreshed.
                    if (!BackUpHelper.getInstance().isSignInFully()) {
                        BackUpHelper.getInstance().signIn(BackUpHelper.getInstance().getCurrenCloudBackupId(), true);
                    } else {
                        updateUIWithCloudAccount();
                    }
                } else {
                    // With no earlier sign-in, cloud id 3 still gets a sign-in call with the
                    // second argument true, while the other clouds wait for the user to press the
                    // log button.
                    if (BackUpHelper.getInstance().getCurrenCloudBackupId() == 3) {
                        BackUpHelper.getInstance().signIn(BackUpHelper.getInstance().getCurrenCloudBackupId(), true);
                    }
                    updateUIWithouCloudAccount();
                }
            }
            cloudIcon.setImageResource(BackUpHelper.getInstance().getSelectedCloudIconId());
            cloudText.setText(getCustomString(BackUpHelper.getInstance().getSelectedCloudTitleId()));
            // The last-backup line appears only when the helper has that info, and is hidden
            // otherwise, so an earlier value never stays on screen.
            if (BackUpHelper.getInstance().getLastBackupInfo() != null) {
                final String info = getCustomString(R.string.cauucsebts_s_aslckp) + " " + BackUpHelper.getInstance().getLastBackupInfo();
                lastBackupInfo.setText(info);
                lastBackupInfo.setVisibility(View.VISIBLE);
            } else {
                lastBackupInfo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up every view and sets its text, initial state and listeners. It runs again after a
     * configuration change because a new layout is inflated, so all view fields are reassigned
     * here.
     */
    private void initUI() {
        useOnlyWifi = (ColoredCheckBox) findViewById(R.id.chbx_use_wifi);
        // Each checkbox is set to the stored value before its listener is attached, so this
        // initial setChecked doesn't write the value back through onCheckedChanged.
        useOnlyWifi.setChecked(BackUpHelper.getInstance().isOnlyWifi());
        useOnlyWifi.setOnCheckedChangeListener(this);
        useOnlyWifi.setText(getCustomString(R.string.nsofly_ue_iwi));
        autoBackup = (ColoredCheckBox) findViewById(R.id.chbx_autobackup);
        autoBackup.setChecked(BackUpHelper.getInstance().isAutoBackupNewTracks());
        autoBackup.setOnCheckedChangeListener(this);
        autoBackup.setText(getCustomString(R.string.waentp_aotbsuc_ckarku));
        findViewById(R.id.select_backup_content).setOnClickListener(this);
        btnBackup = (AppCompatButton) findViewById(R.id.button_backup);
        btnBackup.setOnClickListener(this);
        btnBackup.setText(getCustomString(R.string.ilkpeua_bttc));
        btnRestore = (AppCompatButton) findViewById(R.id.button_restore);
        btnRestore.setOnClickListener(this);
        btnRestore.setText(getCustomString(R.string._ierrelttseto));

        selectBackupContent = (LinearLayout) findViewById(R.id.select_backup_content);
        backupProgressHolder = (LinearLayout) findViewById(R.id.backup_progress_holder);
        backupProgressValue = (TextView) findViewById(R.id.backup_progress_value);
        backupProgress = (ProgressBar) findViewById(R.id.backup_progress);
        trackProgress = (ProgressBar) findViewById(R.id.track_progress);
        trackProgressValue = (TextView) findViewById(R.id.track_progress_value);
        processTitle = (TextView) findViewById(R.id.process_title);
        progressHolder = (RelativeLayout) findViewById(R.id.progress_holder);
        cloudIcon = (ImageView) findViewById(R.id.cloud_icon);
        cloudText = (TextView) findViewById(R.id.cloud_text);
        cloudText.setText(getCustomString(R.string.ogielvde_ogr));
        // Highlights the icon whose array index equals the current backup cloud id with the haswod
        // background and clears the background of the rest.
        for (int i = 0; i < iconViewID.length; i++) {
            cloudIcons[i] = (ImageView) findViewById(iconViewID[i]);
            cloudIcons[i].setOnClickListener(this);
            if (i == BackUpHelper.getInstance().getCurrenCloudBackupId()) {
                cloudIcons[i].setBackgroundResource(R.drawable.haswod);
            } else {
                cloudIcons[i].setBackgroundResource(0);
            }
        }
        accountEmail = (TextView) findViewById(R.id.account_email);
        btnLog = (AppCompatButton) findViewById(R.id.btn_log);
        btnLog.setOnClickListener(this);
        btnLog.setText(getCustomString(R.string.n_tbu_olgot));
        findViewById(R.id.cloud_holder).setOnClickListener(this);
        processError = (TextView) findViewById(R.id.process_error);
        lastBackupInfo = (TextView) findViewById(R.id.last_backup_info);
        cloudBackupInfo = (TextView) findViewById(R.id.cloud_backup_info);

        ((TextView) findViewById(R.id.select_tracks_title)).setText(getCustomString(R.string._tpulckseocte_cebtnna));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Coming back from system settings re-runs the connectivity check, so a user who has now
        // connected gets the normal screen. Any other result is passed to the helper to handle its
        // own Google Drive requests.
        if (requestCode == REQUEST_OPEN_SETTINGS) {
            initServers();
        } else {
            backUpHelper.checkIfRequestCodeFromGoogleDriveAndProcessIt(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume the helper is asked to handle a sign-in result with a null first
        // argument and mode 1.
        backUpHelper.handleSignInResult(null, 1);
        // The listener is detached while the checkbox is set from the stored value, so refreshing
        // the display doesn't call setAutoBackup; it is attached again afterwards.
        autoBackup.setOnCheckedChangeListener(null);
        autoBackup.setChecked(BackUpHelper.getInstance().isAutoBackupNewTracks());
        autoBackup.setOnCheckedChangeListener(this);
    }

    /**
     * Enables or disables the action buttons, the backup-content selector and both checkboxes
     * together, and switches text and icon tints between black and color_tint. The icon of the
     * current cloud is left as it is, so it keeps its highlight while the others lose their
     * background and become unclickable.
     */
    private void turnOnOffControls(boolean enabled) {
        enabledView(btnLog, enabled);
        enabledView(btnBackup, enabled);
        enabledView(btnRestore, enabled);
        enabledView(selectBackupContent, enabled);
        ((TextView) selectBackupContent.getChildAt(0)).setTextColor(getResources().getColor(enabled ? R.color.black : R.color.color_tint));

        useOnlyWifi.enabled(enabled);
        autoBackup.enabled(enabled);
        tintViewDrawable(btnBackup, R.drawable.aluckpcai_cbk_b, enabled);
        tintViewDrawable(btnRestore, R.drawable.ccocn_a_du_oladlkbodwil, enabled);

        btnLog.setTextColor(ColorStateList.valueOf(getResources().getColor(enabled ? R.color.black : R.color.color_tint)));
        btnBackup.setTextColor(ColorStateList.valueOf(getResources().getColor(enabled ? R.color.black : R.color.color_tint)));
        btnRestore.setTextColor(ColorStateList.valueOf(getResources().getColor(!enabled ? R.color.color_tint : R.color.black)));

        if (!enabled) {
            for (int i = 0; i < cloudIcons.length; i++) {
                if (i != BackUpHelper.getInstance().getCurrenCloudBackupId()) {
                    cloudIcons[i].setBackgroundResource(0);
                    // Other cloud icons are dimmed with a white_transparent SRC_ATOP filter while
                    // disabled; the enabled branch clears that filter again.
                    cloudIcons[i].getDrawable().setColorFilter(getResources().getColor(R.color.white_transparent), PorterDuff.Mode.SRC_ATOP);
                    enabledView(cloudIcons[i], enabled);
                }
            }
        } else {
            for (int i = 0; i < cloudIcons.length; i++) {
                if (i != BackUpHelper.getInstance().getCurrenCloudBackupId()) {
                    cloudIcons[i].setBackgroundResource(0);
                    cloudIcons[i].getDrawable().clearColorFilter();
                    enabledView(cloudIcons[i], enabled);
                }
            }
        }
    }

    /**
     * Sets the given drawable, tinted black or color_tint, as the button's left compound drawable.
     * DrawableCompat.wrap returns a drawable that setTint can act on across API levels.
     */
    private void tintViewDrawable(AppCompatButton view, int drawable, boolean enabled) {
        // tint icon
        Drawable d = DrawableCompat.wrap(getResources().getDrawable(drawable));
        DrawableCompat.setTint(d, enabled ? getResources().getColor(R.color.black) : getResources().getColor(R.color.color_tint));
        // for left
        view.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        // for refresh
        view.invalidate();
    }

    /**
     * Sets both flags, so a view that has its own click listener also stops taking clicks.
     */
    private void enabledView(View view, boolean enabled) {
        view.setEnabled(enabled);
        view.setClickable(enabled);
    }

    /**
     * Receives every event from BackUpHelper and updates the screen according to event.event.
     * Codes 5 and 7 start an operation, 9 reports progress, 14 shows an error id in the panel, 6
     * and 8 end the operation and restore the controls, and 11 to 13 and 15 show dialogs.
     */
    public void onBackUpCallback(final BackUpHelper.BackUpEvent event) {
        switch (event.event) {
            case 1:
                Utils.logForDebug(LOG_TAG, "event " + event.id + "  " + event.msg);
                updateUIWithCloudAccount();
                // After a successful sign-in, an optional NEED_CONTINUE intent extra resumes the
                // action that needed the sign-in. Value 4 starts a restore, any other value except
                // -1 starts a backup in that mode and shows the loading holder, and -1 (the extra
                // is missing) does nothing.
                if (getIntent() != null) {
                    int continueMode = getIntent().getIntExtra("NEED_CONTINUE", -1);
                    if (continueMode != -1) {
                        if (continueMode == 4) {
                            backUpHelper.prepareToRestore();
                        } else {
                            backUpHelper.prepareToBackUp(false, continueMode);
                            progressHolder.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case 2:
            case 3:
                updateUIWithouCloudAccount();
                // A null or empty message shows no toast; only the signed-out UI is applied.
                if (event.msg != null && !event.msg.isEmpty()) {
                    CustomToast.makeText(this, event.msg, Toast.LENGTH_LONG).show();
                }
                break;
            // Start of an operation. The controls are locked, any earlier error is hidden and both
            // bars are set to indeterminate until the first progress event. Event 7 gets the
            // restore button's title string, and event 5 gets the backup button's.
            case 5:
            case 7:
                turnOnOffControls(false);
                processError.setVisibility(View.INVISIBLE);
                processTitle.setText(getCustomString(event.event == 7 ? R.string._ierrelttseto : R.string.ilkpeua_bttc));
                progressHolder.setVisibility(View.GONE);
                backupProgressHolder.setVisibility(View.VISIBLE);
                trackProgress.setIndeterminate(true);
                backupProgress.setIndeterminate(true);
                trackProgressValue.setText(getCustomString(R.string.nprreipga));
                backupProgressValue.setText(event.msg);
                break;
            case 6:

                // When the helper has no last-backup info, the previous text and visibility are
                // left as they were.
                if (BackUpHelper.getInstance().getLastBackupInfo() != null) {
                    final String info = getCustomString(R.string.cauucsebts_s_aslckp) + " " + BackUpHelper.getInstance().getLastBackupInfo();
                    lastBackupInfo.setText(info);
                    lastBackupInfo.setVisibility(View.VISIBLE);
                }
                backupProgressHolder.setVisibility(View.INVISIBLE);
                updateUIWithCloudAccount();
                turnOnOffControls(true);
                CustomToast.makeText(this, getCustomString(R.string._tsecbdfmtopcnapieok_gm_lu), Toast.LENGTH_LONG).show();
                break;
            case 8:
                backupProgressHolder.setVisibility(View.INVISIBLE);
                turnOnOffControls(true);
                break;
            // Switches both bars to determinate. progress1 drives the track bar and its percent
            // label, so 42 shows "42%". progress2 drives the overall bar, and msg replaces its
            // label.
            case 9:
                processError.setVisibility(View.INVISIBLE);
                trackProgress.setIndeterminate(false);
                backupProgress.setIndeterminate(false);
                Utils.logForDebug(LOG_TAG, "on progress " + event.progress1 + "   " + event.progress2 + "  " + event.msg);
                trackProgress.setProgress(event.progress1);
                trackProgressValue.setText(event.progress1 + "%");
                backupProgress.setProgress(event.progress2);
                backupProgressValue.setText(event.msg);
                break;
            case 10:
                progressHolder.setVisibility(event.isLoading ? View.VISIBLE : View.GONE);
                break;
            case 11:
                backupProgressHolder.setVisibility(View.INVISIBLE);
                turnOnOffControls(true);
                // Uses event.msg as the message when it is present and otherwise uses the string
                // resource whose id is in event.id.
                showCustomDialog(new CustomDialog(this).setTitle(getCustomString(R.string.rrero))
                        .setMessage(event.msg == null ? getCustomString(event.id) : event.msg).setCancelable(true)
                        .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null));
                break;
            case 12:
                turnOnOffControls(true);

                // The dialog message is a fixed string with event.msg appended directly. The
                // positive button calls prepareToBackUp(false) again, and the negative button only
                // hides the progress panel.
                showCustomDialog(new CustomDialog(this)
                        .setTitle(getCustomString(R.string.rrero))
                        .setMessage(getCustomString(R.string.orreogce_upnt_rech_sl_daunoo) +
                                event.msg)
                        .setPositiveButton(getCustomString(R.string.t_necutonnbi), (arg0, arg1) -> {
                            backUpHelper.prepareToBackUp(false);
                            arg0.dismiss();
                        })
                        .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), (arg0, arg1) -> {
                            backupProgressHolder.setVisibility(View.INVISIBLE);
                            arg0.dismiss();
                        }));
                break;
            case 13:
                turnOnOffControls(true);
                // Offers to open the system Wi-Fi settings. That screen is started without a
                // result, so nothing is re-checked on return.
                showCustomDialog(new CustomDialog(this)
                        .setTitle(getCustomString(R.string.noi_e_ildfwl_taigdiete))
                        .setPositiveButton(getCustomString(R.string.tisegwi_losnie_nnftti_bda_gop), (arg0, arg1) -> {
                            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                            arg0.dismiss();
                        })
                        .setNegativeButton(getCustomString(R.string.nuoe_ctbtalnc), null));
                break;
            case 14:
                trackProgress.setIndeterminate(true);
                backupProgress.setIndeterminate(true);
                processError.setVisibility(View.VISIBLE);
                // event.id is passed to setText as a string resource id here, so it must be a
                // valid resource id for this event.
                processError.setText(event.id);
                break;
            case 15:
                // Three-way choice. The positive button calls prepareToBackUp(true, 1), the
                // negative button calls prepareToBackUp(true, 2), and the neutral button closes
                // the dialog and does nothing else. The first two also show the loading holder.
                showCustomDialog(new CustomDialog(this)
                        .setTitle(getCustomString(R.string.ilkpeua_bttc))
                        .setMessage(getCustomString(R.string.coo_u_i_ddmlagasgpebmk))
                        .setPositiveButton(getCustomString(R.string.nipedtcbabcpulg_eo_aak_lr), (arg0, arg1) -> {
                            backUpHelper.prepareToBackUp(true, 1);
                            progressHolder.setVisibility(View.VISIBLE);
                            arg0.dismiss();
                        }).setNegativeButton(getCustomString(R.string.il_ueaeb__tgrkbcpagnmdo), (arg0, arg1) -> {
                    backUpHelper.prepareToBackUp(true, 2);
                    progressHolder.setVisibility(View.VISIBLE);
                    arg0.dismiss();
                }).setNeutralButton(getCustomString(R.string.nuoe_ctbtalnc), null));
                break;
            case 16:
                // Opens BackUpContentActivity with event.list under the "list" extra.
                Intent intent = new Intent(this, BackUpContentActivity.class);
                intent.putStringArrayListExtra("list", event.list);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the signed-out state: the account label gets a fixed string, the log button gets its
     * sign-in label and the backup summary is cleared.
     */
    private void updateUIWithouCloudAccount() {
        accountEmail.setText(getCustomString(R.string.lulepocheeaaldmlro_i_cd));
        btnLog.setText(getCustomString(R.string.ntngbio_l_));
        cloudBackupInfo.setText("");
    }

    private void updateUIWithCloudAccount() {
        Utils.logForDebug(LOG_TAG, "update ui after sign in");
        accountEmail.setText(BackUpHelper.getInstance().getCurrenCloudUserEmail());
        btnLog.setText(getCustomString(R.string.n_tbu_olgot));
        // The pair's first value is used as a millisecond timestamp and its second as a file
        // count. With a count of 0 the summary text is empty. With a count of 5 and a timestamp of
        // 0 or less, a fixed fallback string replaces the date before both go into the format
        // string. A positive timestamp is formatted as dd.MM.yyyy in the default locale.
        final Pair<Long, Integer> backupedFilesInfo = BackUpHelper.getInstance().getBackUpInfoFromCurrentCloud();
        String date = "";
        if (backupedFilesInfo.second > 0) {
            if (backupedFilesInfo.first > 0) {
                date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(backupedFilesInfo.first);
            } else {
                date = getCustomString(R.string.n_alwopnedehnd_areuotckl);
            }
            date = String.format(getCustomString(R.string.noiefab__klo_pndun_cacuoirct), backupedFilesInfo.second, date);
        }
        cloudBackupInfo.setText(date);
    }

    @Override
    protected void onDestroy() {
        // Clears the helper's callback so events from the shared singleton no longer reach this
        // instance after it is destroyed.
        BackUpHelper.getInstance().setCallback(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.btn_log:
            // The log button toggles: it logs out when fully signed in and otherwise signs in to
            // the selected cloud id. The backup and restore branches below use the current backup
            // cloud id instead.
            if (BackUpHelper.getInstance().isSignInFully()) {
                BackUpHelper.getInstance().logOut();
            } else {
                BackUpHelper.getInstance().signIn(BackUpHelper.getInstance().getSelectedCloudId(), false);
            }
            break;
        case R.id.button_backup:
            Utils.logForDebug(LOG_TAG, "><<<<<<<<<<<< " + BackUpHelper.getInstance().isSignInFully());
            if (BackUpHelper.getInstance().isSignInFully()) {
                // Backup and restore both need a full sign-in. If the user isn't signed in,
                // sign-in is started first, with the second argument set to whether they signed in
                // before.
                BackUpHelper.getInstance().checkIfUserHasBackupedFiles();
            } else {
                BackUpHelper.getInstance().signIn(BackUpHelper.getInstance().getCurrenCloudBackupId(), BackUpHelper.getInstance().isSignInBefore());
            }
            break;
        case R.id.button_restore:
            if (BackUpHelper.getInstance().isSignInFully()) {
                backUpHelper.prepareToRestore();
            } else {
                BackUpHelper.getInstance().signIn(BackUpHelper.getInstance().getCurrenCloudBackupId(), BackUpHelper.getInstance().isSignInBefore());
            }
            break;
        case R.id.cloud_holder:
            // Opens the current cloud's app if the package manager has a launch intent for its
            // package. Otherwise, including when the lookup throws, it opens the cloud's web
            // address with ACTION_VIEW.
            String cloudPackage = BackUpHelper.getInstance().getCurrentCloudAppPackage();
            Intent launchIntent = null;
            try {
                launchIntent = getPackageManager().getLaunchIntentForPackage(cloudPackage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (launchIntent == null) {// open in browser
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(BackUpHelper.getInstance().getCurrentCloudHttpAddress())));
            } else {
                startActivity(launchIntent);
            }
            break;
        case R.id.icon_box:
        case R.id.icon_dropbox:
        case R.id.icon_google:
        case R.id.icon_one_drive:
            // Scans the icons by view id. The clicked icon's array index becomes the selected
            // cloud id only if it differs from the current one, and then the sign-in state is
            // checked the same way as in initServers. Every icon that wasn't clicked has its
            // highlight cleared, so at most the clicked icon stays highlighted.
            for (int i = 0; i < cloudIcons.length; i++) {
                if (cloudIcons[i].getId() == v.getId()) {
                    if (i != BackUpHelper.getInstance().getCurrenCloudBackupId()) {
                        BackUpHelper.getInstance().setSelectedCloudId(i);
                        Utils.logForDebug(LOG_TAG, ">>> " + BackUpHelper.getInstance().isSignInBefore() + " " + BackUpHelper.getInstance().isSignInFully());
                        if (BackUpHelper.getInstance().isSignInBefore()) {
                            if (!BackUpHelper.getInstance().isSignInFully()) {
                                BackUpHelper.getInstance().signIn(i, true);
                            } else {
                                updateUIWithCloudAccount();
                            }
                        } else {
                            updateUIWithouCloudAccount();
                            // Cloud id 3 starts a sign-in immediately even with no earlier
                            // sign-in, and also hides the auto-backup checkbox below.
                            if (i == 3) {
                                BackUpHelper.getInstance().signIn(i, true);
                            }
                        }

                        cloudIcons[i].setBackgroundResource(R.drawable.haswod);
                        cloudIcon.setImageResource(BackUpHelper.getInstance().getSelectedCloudIconId());
                        cloudText.setText(getCustomString(BackUpHelper.getInstance().getSelectedCloudTitleId()));
                        if (i == 3) {
                            autoBackup.setVisibility(View.INVISIBLE);
                        } else {
                            autoBackup.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    cloudIcons[i].setBackgroundResource(0);
                }
            }
            break;
            // Asks the helper for the backed-up list; the result comes back as event 16, which
            // opens the content screen. With no break this case continues into default, which only
            // breaks.
            case R.id.select_backup_content: {
               BackUpHelper.getInstance().getBackedUpList();
            }
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes each checkbox change straight to the helper's stored setting. The checkboxes are
        // found by view id, so any other view that uses this listener is ignored.
        switch (buttonView.getId()) {
        case R.id.chbx_autobackup:
            BackUpHelper.getInstance().setAutoBackup(isChecked);
            break;
        case R.id.chbx_use_wifi:
            BackUpHelper.getInstance().setUseOnlyWifi(isChecked);
            break;
        default:
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Re-inflates the layout, so all view references are rebound in initUI and re-synced with
        // the helper in initServers. The cloud icon arrays built in onCreate are reused, so they
        // are filled with the new views.
        super.onConfigurationChanged(newConfig);
        setContentView(R.layout.backup_activity);
        initUI();
        initServers();
    }

}
