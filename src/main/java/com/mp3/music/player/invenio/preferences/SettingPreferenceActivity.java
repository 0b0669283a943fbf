/*
 * Settings screen that reads stored preferences into views and writes changes back: home folders,
 * shared storage directories, language and layout direction, player engine, content filter and
 * scanner flags. onCreate fills every view from the preference singletons before it attaches most
 * listeners. Clicks open pickers under request codes that onActivityResult maps back to the
 * preference they change, while check changes are saved at once in onCheckedChanged. Theme,
 * language and direction changes call recreate() and pass a static flag to the new instance, which
 * reports it to the caller through setResult; prefsChangedMode gathers a bitmask that
 * onBackPressed hands to the backup helper.
 */
package com.mp3.music.player.invenio.preferences;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.backup.BackUpActivity;
import com.mp3.music.player.invenio.backup.servers.BackUpHelper;
import com.mp3.music.player.invenio.fileexplorer.FileManagerActivity;
import com.mp3.music.player.invenio.musicplayer.interfaces.CanRequestRoot;
import com.mp3.music.player.invenio.musicplayer.view.ColoredSwitch;
import com.mp3.music.player.invenio.crypto.ErrorReporter;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.RootAccessLayoutHolder;
import com.mp3.music.player.invenio.utils.StorageHelper;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;
import com.mp3.music.player.invenio.web.SecureConstants;
import com.mp3.music.player.invenio.web.downloader.Downloader;

public class SettingPreferenceActivity extends HasAdvertisingActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, CanRequestRoot {

    /**
     * Result code set on the new instance after a recreate() caused by a theme, language or layout
     * direction change, so the calling activity can tell that kind of change from a plain
     * RESULT_OK.
     */
    public static final int RESULT_CODE_UPDATE_THEME_OR_LANGUAGE_OR_LAYOUT_DIRECTION = 197548;
    private final String LOG_TAG = getClass().getSimpleName();

    /**
     * Request codes for the folder picker, one per home folder; onClick picks one through its
     * fall-through chain and onActivityResult maps it back to the preference key ("music_path" and
     * so on). They must stay distinct, nonzero, and different from 3, 775 and 855, which
     * onActivityResult treats in other ways.
     */
    private final int MUSIC_CODE = 1;
    private final int NOTIF_CODE = 2;
    private final int ALARM_CODE = 8;
    private final int RINGTONE_CODE = 4;
    private final int DNL_CODE = 5;
    /**
     * Request codes for the shared storage directory pickers opened by openDirectoryPicker.
     */
    private final int INTERNAL_STORAGE_CODE = 6;
    private final int EXTERANL_STORAGE_CODE = 7;

    private TextView musicFolder;
    private TextView notifFolder;
    private TextView alarmFolder;
    private TextView ringtoneFolder;
    private TextView dFolder;
    private View internalStorageHolder;
    private TextView internalStorageFolder;
    private View externalStorageHolder;
    private TextView externalStorageFolder;
    private ColoredSwitch internalSwitch;
    private ColoredSwitch externalSwitch;

    private TextView currLanguage;
    private CheckBox enableRTL;

    /**
     * Display names filled in onCreate, index-parallel to availableLanguages: entry i is shown for
     * code i, and the chosen index is stored as availableLanguages[i].
     */
    private String langStrings[];
    /**
     * Language codes compared in lower case against the stored app language; index 0 ("en") is the
     * fallback when no code matches.
     */
    private final String availableLanguages[] = {"en", "es", "ru", "ar", "it", "pt", "fr", "de", "th", "in", "uk", "sw", "vi"};

    /**
     * Order matters: the position of each box is the digit written to the content type string, and
     * each stored digit is used as an index back into this array.
     */
    private CheckBox[] contentChB = new CheckBox[4];
    /**
     * Same digit encoding as contentChB, for the scanner parameter string: position 0, 1 and 2 are
     * the Android data, hidden and temp folder boxes.
     */
    private CheckBox[] scannerChB = new CheckBox[3];

    /**
     * Static so it outlives recreate(): a handler sets it, the old instance is destroyed, and the
     * new instance's onCreate reads it, sets the special result code and clears it.
     */
    private static boolean needRecreateAfterChangeThemeOrLanguageOrLayoutDirection = false;

    /**
     * Change bitmask passed to the backup helper on back press: value 1 is ORed in by every
     * handled click or check change, and value 3 (bits 1 and 2) by a successful theme result.
     */
    private int prefsChangedMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the no-title window feature must be set before super.onCreate and
        // setContentView, or the inflated views would not use them.
        setTheme(RingtoneApplication.getApplicationInstance().getThemeNoActionBar_());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Layout direction is forced on the decor view only when the user has picked one;
        // otherwise the system configuration decides.
        if(appPrefsInstance.isUseRTLFlag()){
            getWindow().getDecorView().setLayoutDirection(appPrefsInstance.isRTL()? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preference_activity_layout);

        // Built here rather than as a field because getCustomString needs the activity to be
        // created.
        langStrings = new String[]{
                getCustomString(R.string.el_hscieganoll),
                getCustomString(R.string.el_hscisaaponl),
                getCustomString(R.string.el_nacirsauosl),
                getCustomString(R.string.cril_lbaaoeca),
                getCustomString(R.string.el_naciiaatoll),
                getCustomString(R.string.egucaetl_rpeoslou),
                getCustomString(R.string.hrcl_lnfeoeca),
                getCustomString(R.string.neal_lmgroeca),
                getCustomString(R.string.acetlil_oah),
                getCustomString(R.string.dioa_selceannloi),
                getCustomString(R.string.el_enciurakoal),
                getCustomString(R.string.el_ilcisaawohl),
                getCustomString(R.string.el_macnveaiotl)
        };

        // Each home folder follows one pattern: show the stored path for its key, then make the
        // whole row open the picker in onClick.
        musicFolder = findViewById(R.id.musicFolder);
        String folderPath = appPrefsInstance.getHomeFolder("music_path");
        musicFolder.setText(folderPath);
        findViewById(R.id.musicHolder).setOnClickListener(this);

        notifFolder = findViewById(R.id.notifFolder);
        folderPath = appPrefsInstance.getHomeFolder("notif_path");
        notifFolder.setText(folderPath);
        findViewById(R.id.notifHolder).setOnClickListener(this);

        alarmFolder = findViewById(R.id.alarmFolder);
        folderPath = appPrefsInstance.getHomeFolder("alarm_path");
        alarmFolder.setText(folderPath);
        findViewById(R.id.alarmHolder).setOnClickListener(this);

        ringtoneFolder = findViewById(R.id.ringtoneFolder);
        folderPath = appPrefsInstance.getHomeFolder("ringtone_path");
        ringtoneFolder.setText(folderPath);
        findViewById(R.id.ringtoneHolder).setOnClickListener(this);

        dFolder = findViewById(R.id.dFolder);
        // The instance is requested before the static flag is read, and its return value is
        // unused; when the flag is false the download folder row is hidden and gets no click
        // listener.
        ErrorReporter.getInstance();
        if(ErrorReporter.isLibraryLoad){
            folderPath = appPrefsInstance.getHomeFolder("d_path");
            dFolder.setText(folderPath);
            ((TextView) findViewById(R.id.dText)).setText(SecureConstants.getInstance().DOWNLOAD_FOLDER);
            findViewById(R.id.dnHolder).setOnClickListener(this);
        } else {
            findViewById(R.id.dnHolder).setVisibility(View.GONE);
        }

        findViewById(R.id.defaultHolder).setOnClickListener(this);

        // On the newer API range reported by Utils.isHigherThenQApi the additional settings block
        // is hidden as a whole.
        if(Utils.isHigherThenQApi()){
            findViewById(R.id.additional_settings_holder).setVisibility(View.GONE);
        }

        findViewById(R.id.themes).setOnClickListener(this);

        findViewById(R.id.tab_organizer).setOnClickListener(this);

        currLanguage = findViewById(R.id.languages);
        currLanguage.setOnClickListener(this); 
        // The label starts at langStrings[0] and is replaced only on an exact lower-case match,
        // e.g. stored "RU" becomes "ru", matches index 2 and shows langStrings[2].
        String appLanguage = appPrefsInstance.getAppLanguage().toLowerCase();
        currLanguage.setText(langStrings[0]);
        for (int i = 0; i < availableLanguages.length; i++) {
            if (appLanguage.equals(availableLanguages[i])) {
                currLanguage.setText(langStrings[i]);
                break;
            }
        }
        enableRTL = findViewById(R.id.enable_rtl);
        // With no user choice stored, the box mirrors the system configuration's layout direction.
        // The listener is attached after setChecked so this initial value does not trigger a save
        // and recreate().
        enableRTL.setChecked(appPrefsInstance.isUseRTLFlag() ? appPrefsInstance.isRTL() : getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
        enableRTL.setOnCheckedChangeListener(this);

        CheckBox musicChB = findViewById(R.id.musicChB);
        musicChB.setText(getCustomString(R.string.nsreys_ttg_cmentcanttioes_iugco));
        CheckBox ringtoneChB = findViewById(R.id.ringtoneChB);
        ringtoneChB.setText(getCustomString(R.string.srinentengrot_nsy_ieostg_taccogentt));
        CheckBox alarmChB = findViewById(R.id.alarmChB);
        alarmChB.setText(getCustomString(R.string.istgctseertcoga_m_anoynnlas_tetr));
        CheckBox notifChB = findViewById(R.id.notifChB);
        notifChB.setText(getCustomString(R.string.ieeifgetsgosnatytcctocsiaor_notntn_ti_n));
        contentChB = new CheckBox[]{musicChB, ringtoneChB, alarmChB, notifChB};
        // The stored string is a list of digit characters, each one a box index: "02" checks the
        // music and alarm boxes. Each character must be '0' to '3', since c - '0' indexes the
        // four-element array directly.
        String contentParams = GlobalPreferences.getInstance().getContentType();
        for (char c : contentParams.toCharArray()) {
            contentChB[c - '0'].setChecked(true);
        }
        // Listeners are attached after restoring the saved state so that restoring does not save it again
        for (CheckBox contentBox : contentChB) {
            contentBox.setOnCheckedChangeListener(this);
        }

        // Unlike the content boxes, the scanner boxes get their listener before their saved state
        // is restored, so each setChecked(true) below calls onCheckedChanged, which writes the
        // scanner string again and sets RESULT_OK and prefsChangedMode.
        CheckBox androidDataChB = findViewById(R.id.androidFolderChB);
        androidDataChB.setOnCheckedChangeListener(this);
        androidDataChB.setText(getCustomString(R.string.ons_adsgdtirin_meer_editlfto));
        CheckBox hiddenChB = findViewById(R.id.hiddenFolderChB);
        hiddenChB.setOnCheckedChangeListener(this);
        hiddenChB.setText(getCustomString(R.string.ntsiiimietlsdsd_teeef_gh_n));
        CheckBox tempChB = findViewById(R.id.tempFolderChB);
        tempChB.setOnCheckedChangeListener(this);
        tempChB.setText(getCustomString(R.string.simonrfatmlteeirt___ygssteeip));
        scannerChB = new CheckBox[]{androidDataChB, hiddenChB, tempChB};
        // Digits '0' to '2' only; e.g. "12" checks the hidden and temp folder boxes.
        String scannerParams = GlobalPreferences.getInstance().getScannerParams();
        for (char c : scannerParams.toCharArray()) {
            scannerChB[c - '0'].setChecked(true);
        }

        internalStorageHolder = findViewById(R.id.internal_storage_holder);
        internalStorageFolder = findViewById(R.id.internal_storage_folder);
        internalStorageHolder.setOnClickListener(this);

        internalSwitch = findViewById(R.id.internal_switch);

        externalStorageFolder = findViewById(R.id.external_storage_folder);
        externalStorageHolder = findViewById(R.id.external_storage_holder);
        externalSwitch = findViewById(R.id.external_switch);

        // Newer API range: no enable switches; the rows only show the directories granted through
        // the document tree, and the external row is clickable only when an SD card is present.
        if(Utils.isHigherThenQApi()){
            internalSwitch.setVisibility(View.GONE);

            internalStorageFolder.setText(StorageHelper.getInstance().getInternalStorageDirectory());

            if (StorageHelper.getInstance().isSDCardPresent()) {
                externalStorageFolder.setText(StorageHelper.getInstance().getExternalStorageDirectory());
                externalStorageHolder.setOnClickListener(this);
            } else {
                externalStorageHolder.setVisibility(View.GONE);
            }
            externalSwitch.setVisibility(View.GONE);
        } else {
            // Older range: each shared directory has its own on/off switch whose saved state is
            // restored before the listener is attached, so restoring it does not save again.
            internalStorageFolder.setText(StorageHelper.getInstance().getSharedInternalStorageDirectory(false));
            internalSwitch.setChecked(StorageHelper.getInstance().isSharedInternEnabled());
            internalSwitch.setOnCheckedChangeListener(this);

            // The external row and switch are kept only when the card is both present and
            // readable; otherwise both are hidden.
            if (StorageHelper.getInstance().isSDCardPresent() && StorageHelper.getInstance().isSdCardReadable()) {
                externalStorageFolder = findViewById(R.id.external_storage_folder);
                externalStorageFolder.setText(StorageHelper.getInstance().getSharedSdCardDirectory(false));
                externalStorageHolder.setOnClickListener(this);

                externalSwitch.setChecked(StorageHelper.getInstance().isSharedExternalEnabled());
                externalSwitch.setOnCheckedChangeListener(this);
            } else {
                externalSwitch.setVisibility(View.GONE);
                externalStorageHolder.setVisibility(View.GONE);
            }
        }

        // A present but unreadable SD card on API 26 and above shows the root access row, which
        // opens a RootAccessLayoutHolder dialog from onClick.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && StorageHelper.getInstance().isSDCardPresent() && !StorageHelper.getInstance().isSdCardReadable()){
            View rootHolder = findViewById(R.id.rootAccessHolder);
            rootHolder.setVisibility(View.VISIBLE);
            rootHolder.setOnClickListener(this);
        }

        // Colouring the status bar needs API 21 and the draw-system-bar-backgrounds flag; the
        // colour comes from the current colour scheme.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryDarkColor());
        }

        // Runs only in the instance created by recreate() after a theme, language or direction
        // change; clearing the flag keeps a later fresh launch from reporting the change again.
        if(needRecreateAfterChangeThemeOrLanguageOrLayoutDirection){
            setResult(RESULT_CODE_UPDATE_THEME_OR_LANGUAGE_OR_LAYOUT_DIRECTION);
            needRecreateAfterChangeThemeOrLanguageOrLayoutDirection = false;
        }

        // Backup is gated like themes and the tab organizer: without the billing condition the
        // user is asked to buy instead.
        findViewById(R.id.backup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    askToBuyProVersion();
                    return;
                }
                startActivity(new Intent(SettingPreferenceActivity.this, BackUpActivity.class));
            }
        });
        // The AT radio button is always hidden, so the case 5 branch below can only check a hidden
        // button.
        findViewById(R.id.rb_playback_at).setVisibility(View.GONE);

        // Stored id to button: 2 exo, 1 native, 5 AT; any other value leaves no button checked.
        // The listener is attached afterwards, so this does not fire it.
        int playerId = ApplicationPrefrences.getInstance().getUsedMediaPlayerId();
        switch (playerId){

            case 2:
                ((RadioButton)findViewById(R.id.rb_playback_exo)).setChecked(true);
                break;
            case 1:
                ((RadioButton)findViewById(R.id.rb_playback_native)).setChecked(true);
                break;
            case 5:
                ((RadioButton)findViewById(R.id.rb_playback_at)).setChecked(true);
                break;
        }

        ((RadioGroup)findViewById(R.id.playback_control_radio_group)).setOnCheckedChangeListener((radioGroup, id) -> {

            // The music service notification is stopped before the engine id changes. Any checked
            // id other than AT or native, including exo, stores 2.
            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().stopNotification();
            int playbackId = 2;

            switch (id){
                case R.id.rb_playback_at:{
                    playbackId = 5;
                    break;
                }
                case R.id.rb_playback_native:{
                    playbackId = 1;
                    break;
                }
            }

            ApplicationPrefrences.getInstance().setUsedMediaPlayerId(playbackId);
        });

        ((TextView) findViewById(R.id.personalize_title)).setText(getCustomString(R.string.tgtitltrzlin_n_anaeiosesosetip));
        ((TextView) findViewById(R.id.themes)).setText(getCustomString(R.string.se_gneistmehtt));
        ((TextView) findViewById(R.id.tab_organizer)).setText(getCustomString(R.string.naglizi__eobrtrtate));
        ((TextView) findViewById(R.id.language_title)).setText(getCustomString(R.string.etnlute_sglgat_ietnagsi));
        ((CheckBox) findViewById(R.id.enable_rtl)).setText(getCustomString(R.string.tst_fgilpn_ieuis));
        ((TextView) findViewById(R.id.playback_title)).setText(getCustomString(R.string.akyrcclota_blonp));
        ((RadioButton) findViewById(R.id.rb_playback_exo)).setText(getCustomString(R.string.rxoaeelyp_));
        ((RadioButton) findViewById(R.id.rb_playback_native)).setText(getCustomString(R.string.eave_pintlray));
        ((RadioButton) findViewById(R.id.rb_playback_at)).setText(R.string.gfee_ppfmlray);
        ((TextView) findViewById(R.id.filter_content_title)).setText(getCustomString(R.string.rl_oinsgttie_nfelt_tecitentt));
        ((TextView) findViewById(R.id.directory_for_edited_title)).setText(getCustomString(R.string.setrgit__tt_enediciormelcieisitl_estt));
        ((TextView) findViewById(R.id.root_access_title)).setText(getCustomString(R.string._cteex_snttecaygtts_srtrn_ooie));
        ((TextView) findViewById(R.id.remote_errror_title)).setText(getCustomString(R.string.noytcts_sttgnaeelaxap_onres_rieict_on));
        ((TextView) findViewById(R.id.mText)).setText(getCustomString(R.string.ctsgd_utre_oreeli_eienymmcit_ts_stttii));
        ((TextView) findViewById(R.id.nText)).setText(getCustomString(R.string.ftsgd_otre_oreeli_eienymncit_tt_stttii));
        ((TextView) findViewById(R.id.aText)).setText(getCustomString(R.string.mtsgd_ltre_oreelr_eienymacit_ta_stttii));
        ((TextView) findViewById(R.id.rText)).setText(getCustomString(R.string.me_eiontnete_gtyt_so_rnetrgtdiciisttl_eri));
        ((TextView) findViewById(R.id.reset_folders_title)).setText(getCustomString(R.string._fndteetmltte_eer_ilefi_st_gidssot));
        ((TextView) findViewById(R.id.defaultFolder)).setText(getCustomString(R.string._fndteetmltte_eer_ilefi_st_gidssot));
        ((TextView) findViewById(R.id.scanner_params_title)).setText(getCustomString(R.string.nsiagelrmrttsttsa__nsnareeiec_pet));
        ((TextView) findViewById(R.id.warning_scanner_title)).setText(getCustomString(R.string.esgnniigsnect_nwrrsaa_tn));
        ((TextView) findViewById(R.id.grand_internal_storage_title)).setText(getCustomString(R.string.eelsd_rrr_toriergaeen_y_ocinhtaittlsta));
        ((TextView) findViewById(R.id.grand_external_storage_title)).setText(getCustomString(R.string.eelsd_rrr_toriergaeen_y_ocixhtaettlsta));
        ((TextView) findViewById(R.id.backup)).setText(getCustomString(R.string.ilkpeua_bttc));
    }

    @Override
    public void onClick(View view) {
        // requestCode stays 0 for every case except the folder rows, where it ends up nonzero.
        int requestCode = 0;
        switch (view.getId()) {
            // Folder holders fall through to open the folder picker with their own request code
            case R.id.musicHolder:
                requestCode = MUSIC_CODE;
            case R.id.notifHolder:
                requestCode = (requestCode == 0) ? NOTIF_CODE : requestCode;
            case R.id.alarmHolder:
                requestCode = (requestCode == 0) ? ALARM_CODE : requestCode;
            case R.id.ringtoneHolder:
                requestCode = (requestCode == 0) ? RINGTONE_CODE : requestCode;
            case R.id.dnHolder:
                // Zero here means the download row itself was clicked. Only that row is refused
                // while a download is running; the other folder rows skip this check.
                if (requestCode == 0) {
                    if (Downloader.getInstance().isDownloadingNow()) {
                        CustomToast.makeText(this, SecureConstants.getInstance().CANT_CHANGE_DN_FODER_WHILE_DN, Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        requestCode = DNL_CODE;
                    }
                }
                Intent intent = new Intent(this, FileManagerActivity.class);
                intent.putExtra(FileManagerActivity.PURPOSE, FileManagerActivity.PURPOSE_CHANGE_DEFAULT_FOLDER);
                // The clicked row id travels to the picker under "CH_T"; the chosen folder comes
                // back as the "cd" extra handled in onActivityResult.
                intent.putExtra("CH_T", view.getId());
                startActivityForResult(intent, requestCode);
                break;
            case R.id.defaultHolder:
                resetFolders();
                break;
            case R.id.internal_storage_holder:
                openDirectoryPicker(INTERNAL_STORAGE_CODE, view.getId());
                break;
            case R.id.external_storage_holder:
                openDirectoryPicker(EXTERANL_STORAGE_CODE, view.getId());
                break;
            case R.id.languages:
                selectLanguage();
                break;
            case R.id.rootAccessHolder:
                showCustomDialog(new RootAccessLayoutHolder(this, true).getDialog());
                break;
            case R.id.themes:
                // Themes and the tab organizer need the billing condition; the early return also
                // skips the prefsChangedMode update. The codes 775 and 855 are matched again in
                // onActivityResult.
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    askToBuyProVersion();
                    return;
                }
                startActivityForResult(new Intent(this, ThemeActivity.class), 775);
                break;
            case R.id.tab_organizer:
                if (!RingtoneApplication.getApplicationInstance().showContentByBillingInfo()) {
                    askToBuyProVersion();
                    return;
                }
                startActivityForResult(new Intent(this, TabOrganizerActivity.class), 855);
                break;
        }
        // Reached by every handled click that does not return early, even if the user later
        // cancels the opened picker.
        prefsChangedMode |= 1;
    }

    /**
     * Chooses the directory picker for the API level: newer API range delegates to
     * StorageHelper.openDocumentTree, which starts its own picker so intent stays null and code
     * and id are not used; API 21 and up uses the system document tree; older levels use the
     * in-app file manager with the same extras as the folder rows.
     */
    private void openDirectoryPicker(int code, int id) {
        Intent intent = null;
        if (Build.VERSION.SDK_INT >= 21) {
            if(Utils.isHigherThenQApi()){
                StorageHelper.getInstance().openDocumentTree(this);
            } else {
                intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            }
        } else {
            intent = new Intent(this, FileManagerActivity.class);
            intent.putExtra(FileManagerActivity.PURPOSE, FileManagerActivity.PURPOSE_CHANGE_DEFAULT_FOLDER);
            intent.putExtra("CH_T", id);
        }
        if (intent != null) {
            startActivityForResult(intent, code);
        }
    }

    /**
     * Preselects the current language with the same lower-case match as onCreate, defaulting to
     * index 0.
     */
    private void selectLanguage() {
        int selectedLang = 0;
        String appLanguage = appPrefsInstance.getAppLanguage().toLowerCase();
        for (int i = 0; i < availableLanguages.length; i++) {
            if (appLanguage.equals(availableLanguages[i])) {
                selectedLang = i;
                break;
            }
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.item_single_choice, langStrings);

        CustomDialog adb = new CustomDialog(this);
        adb.setTitle(getCustomString(R.string.eeluggdel_ttineclatg_ag_e_iisaotssltn));
        // Picking an entry stores the code at the same index, stores -1 for the RTL preference
        // instead of either direction constant, resets SecureConstants, and recreates the screen
        // with the static flag set so the caller learns of the change.
        adb.setSingleChoiceItems(arrayAdapter, selectedLang, (dialog, which, isChecked) -> {
            appPrefsInstance.setAppLanguage(availableLanguages[which]);
            appPrefsInstance.setRTL(-1);
            SecureConstants.reset();
            dialog.dismiss();
            needRecreateAfterChangeThemeOrLanguageOrLayoutDirection = true;
            recreate();
        });
        showCustomDialog(adb);
    }

    /**
     * All stored home folders are reset, but only the music, alarm, notification and ringtone
     * labels are read back; the download folder label is left as shown.
     */
    private void resetFolders() {
        appPrefsInstance.resetAllHomeFolders();
        String folderPath = appPrefsInstance.getHomeFolder("music_path");
        musicFolder.setText(folderPath);
        folderPath = appPrefsInstance.getHomeFolder("alarm_path");
        alarmFolder.setText(folderPath);
        folderPath = appPrefsInstance.getHomeFolder("notif_path");
        notifFolder.setText(folderPath);
        folderPath = appPrefsInstance.getHomeFolder("ringtone_path");
        ringtoneFolder.setText(folderPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored, so nothing changes and no result is set.
        if (resultCode == Activity.RESULT_OK) {
            // Theme result: bits 1 and 2 are added to the mask, and the recreate is posted on a
            // Handler so it runs at least 100 ms after onActivityResult returns, with the flag set
            // for the new instance.
            if (requestCode == 775) {
                prefsChangedMode |= 3;
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        needRecreateAfterChangeThemeOrLanguageOrLayoutDirection = true;
                        recreate();
                    }
                }, 100);
            } else if (requestCode == INTERNAL_STORAGE_CODE || requestCode == EXTERANL_STORAGE_CODE || requestCode == 3) {
                if(data != null) {
                    String dir = null;
                    // Newer API range: the granted tree keeps only the read and write grant flags
                    // of the result, is persisted, StorageHelper rebuilds its permissions, and
                    // both labels are read back from it; no directory is stored here and no result
                    // is set.
                    if(Utils.isHigherThenQApi()){
                        if (data.getData() != null) {
                            int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                            StorageHelper.getInstance().reinitUriPermission();
                            internalStorageFolder.setText(StorageHelper.getInstance().getInternalStorageDirectory());
                            if (StorageHelper.getInstance().isSDCardPresent()) {
                                externalStorageFolder.setText(StorageHelper.getInstance().getExternalStorageDirectory());
                            } else {
                                externalStorageHolder.setVisibility(View.GONE);
                            }
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (data.getData() != null) {
                                // API 21 to the newer range: the tree URI is converted to a file
                                // path, and the permission is persisted only when that conversion
                                // gives a path.
                                dir = StorageHelper.getInstance().getFullPathFromDocumentTreeUri(data.getData());
                                if (dir != null) {
                                    // The same masked read and write flags are kept here as in
                                    // the branch above.
                                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    getContentResolver().takePersistableUriPermission(data.getData(), takeFlags);
                                }
                            }
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // API 18 to 20: the in-app file manager returns the path in the "cd"
                            // extra, which gets a trailing slash, e.g. "/sdcard/Music" becomes
                            // "/sdcard/Music/".
                            dir = data.getStringExtra("cd");
                            dir+= (!dir.endsWith("/") ? "/" : "");
                        }

                        // A null path means nothing was stored; otherwise the request code picks
                        // which label and which shared directory setter receive the path.
                        if (dir != null) {
                            (requestCode == INTERNAL_STORAGE_CODE ? internalStorageFolder : externalStorageFolder).setText(dir);
                            if (requestCode == INTERNAL_STORAGE_CODE) {
                                StorageHelper.getInstance().setSharedInternalStorageDirectory(dir);
                            } else {
                                StorageHelper.getInstance().setSharedExternalStorageDirectory(dir);
                            }
                            setResult(Activity.RESULT_OK);
                        }
                    }
                }
            } else if(requestCode == 855){
                setResult(855);
            } else {
                // Folder picker results: the "cd" path gets a trailing slash and the request code
                // selects the preference key and label. RESULT_OK is set even when no path came
                // back.
                if (data != null) {
                    String dir = data.getStringExtra("cd");
                    if (dir != null) {
                        dir+= (!dir.endsWith("/") ? "/" : "");
                        if (requestCode == 1) {
                            appPrefsInstance.putHomeFolder("music_path", dir);
                            musicFolder.setText(dir);
                        } else if (requestCode == 2) {
                            appPrefsInstance.putHomeFolder("notif_path", dir);
                            notifFolder.setText(dir);
                        } else if (requestCode == ALARM_CODE) {
                            appPrefsInstance.putHomeFolder("alarm_path", dir);
                            alarmFolder.setText(dir);
                        } else if (requestCode == 4) {
                            appPrefsInstance.putHomeFolder("ringtone_path", dir);
                            ringtoneFolder.setText(dir);
                        } else if (requestCode == 5) {
                            appPrefsInstance.putHomeFolder("d_path", dir);
                            dFolder.setText(dir);
                        }
                    }
                }
                setResult(Activity.RESULT_OK);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Scanner boxes: the string is rebuilt from the state of all three boxes, one digit per
        // checked index, e.g. only hidden and temp checked gives "12". An empty string is stored
        // as is when none are checked.
        if (compoundButton.getId() == R.id.androidFolderChB || compoundButton.getId() == R.id.hiddenFolderChB || compoundButton.getId() == R.id.tempFolderChB) {
            StringBuilder flags = new StringBuilder();
            for (int i = 0; i < scannerChB.length; i++) {
                if (scannerChB[i].isChecked()) {
                    flags.append(i);
                }
            }
            GlobalPreferences.getInstance().setScannerParams(flags.toString());
            setResult(Activity.RESULT_OK);
        } else if(compoundButton.getId() == R.id.enable_rtl){
            // The checked state is saved as the matching View layout direction constant, then the
            // screen is recreated so the decor view picks it up in onCreate.
            appPrefsInstance.setRTL(compoundButton.isChecked() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            needRecreateAfterChangeThemeOrLanguageOrLayoutDirection = true;
            recreate();
        } else if(compoundButton.getId() == R.id.internal_switch){
            // The directory row is enabled only while its switch is on, and the switch state is
            // saved through StorageHelper.
            internalStorageHolder.setEnabled(b);
            StorageHelper.getInstance().changeSharedInternalStorageDiractoryStatus(b);
            setResult(Activity.RESULT_OK);
        } else if(compoundButton.getId() == R.id.external_switch){
            externalStorageHolder.setEnabled(b);
            StorageHelper.getInstance().changeSharedExternalStorageDiractoryStatus(b);
            setResult(Activity.RESULT_OK);
        } else {
            // Any other box is one of the content boxes: the string is rebuilt as in the scanner
            // branch, but an empty selection is saved as "0", so unchecking all four stores "0"
            // and the music box comes back checked on the next onCreate.
            StringBuilder flags = new StringBuilder();
            for (int i = 0; i < contentChB.length; i++) {
                if (contentChB[i].isChecked()) {
                    flags.append(i);
                }
            }
            if(flags.length() == 0) {
                flags.append(0);
            }
            GlobalPreferences.getInstance().setContentType(flags.toString());
            setResult(Activity.RESULT_OK);
        }
        // Marks a settings change for the backup helper, whichever branch ran.
        prefsChangedMode |= 1;
    }

    @Override
    protected void onDestroy() {
        // Tells the Android backup service that this package's data changed, so a backup can be
        // scheduled each time the screen is destroyed.
        BackupManager.dataChanged(getPackageName());
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // An open custom dialog is closed first and the screen stays; only the next back press
        // leaves it.
        if(dismissCustomDialog()){
            return;
        }
        super.onBackPressed();
        // The mask is handed to the backup helper only when some change bit was set during this
        // instance's lifetime.
        if(prefsChangedMode > 0) {
            BackUpHelper.getInstance().savePreferencesChange(prefsChangedMode);
        }
    }

    @Override
    public String getActivitiesAddExtra() {
        // Fixed tag "S" returned for this activity through the HasAdvertisingActivity hook.
        return "S";
    }

    /**
     * The root access callbacks take no action in this activity.
     */
    @Override
    public void tryToGrantRoot() {}

    @Override
    public void afterRootGrantOrFailed() {}

    @Override
    public void declineRoot() {}

    /**
     * Returns this activity as the HasAdvertisingActivity for CanRequestRoot users such as
     * RootAccessLayoutHolder.
     */
    @Override
    public HasAdvertisingActivity getActivity() {
        return this;
    }
}
