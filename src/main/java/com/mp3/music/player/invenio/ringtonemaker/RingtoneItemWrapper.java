/*
 * Routes ringtone actions for one media entity through an activity that can ask for permissions.
 * assignTo shows a four-choice dialog: the first three set the entity's URI as a system default
 * through RingtoneManager, and the fourth sends it to a contact picker. When a permission is
 * missing, the activity's later answer comes back through performGrantPermission or
 * performDeniedPermission, which finish or explain the action. The picker reads the entity from
 * the application's temp slot rather than from this object. The remaining methods start the
 * settings, recorder and audio editor activities for a result and reopen the editor from a
 * recorder result.
 */
package com.mp3.music.player.invenio.ringtonemaker;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.widget.Toast;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.AbstractHasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.ChooseContactActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.preferences.SettingPreferenceActivity;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

public class RingtoneItemWrapper {

    private final RingtoneApplication appInstance;
    private final NeedPermissionActivity context;
    /**
     * Only the two-argument constructor sets this; with the one-argument constructor it stays
     * null, and assignTo passes that null to Utils.getUri.
     */
    private Entity entity;

    public RingtoneItemWrapper(AbstractHasMenuItemActivity context, Entity entity) {
        this(context);
        this.entity = entity;
    }

    public RingtoneItemWrapper(NeedPermissionActivity context) {
        this.context = context;
        this.appInstance = RingtoneApplication.getApplicationInstance();
    }

    public void assignTo() {
        String[] strings = new String[]{context.getCustomString(R.string.euooniakg____teblaretddnta_snafimgl),
                context.getCustomString(R.string.omd_nadeiuas_f_tralgalmea_bt_kla),
                context.getCustomString(R.string.fieti_kodf_n___ldinaisbocautonlgamtatae),
                context.getCustomString(R.string.s_bnn_d_altsigttcconigoao_at)};
        // The position of each label in strings is the which value handled below, from 0 to 3.
        CustomDialog dialog = new CustomDialog(context).setTitle(context.getCustomString(R.string.em_tddeomaetf_ndse_itwuru_la_ns)).setItems(strings, (dialogInterface, which, mask) -> {
            dialogInterface.dismiss();
            String messageStr = null;
            switch (which) {
                case 0:
                    // Type 1 is RingtoneManager.TYPE_RINGTONE.
                    if (makeSongAsDefault(1, Utils.getUri(entity)))
                        messageStr = context.getCustomString(R.string.dtogecafg_e_usamol_indrhne_tggnidal);
                    break;
                case 1:
                    // Type 4 is RingtoneManager.TYPE_ALARM.
                    if (makeSongAsDefault(4, Utils.getUri(entity)))
                        messageStr = context.getCustomString(R.string.oda_gadlimet_ahselngr_daa_mcuflg);
                    break;
                case 2:
                    // Type 2 is RingtoneManager.TYPE_NOTIFICATION.
                    if (makeSongAsDefault(2, Utils.getUri(entity)))
                        messageStr = context.getCustomString(R.string._ioon_fidt_da_uincgagtmohifsetlgadcenla);
                    break;
                case 3:
                    assignSongToContact();
                    break;
            }
            // messageStr is set only when the default was written, so choice 3 and a refused
            // permission show no success toast here.
            if (messageStr != null)
                CustomToast.makeText(context, messageStr, Toast.LENGTH_SHORT).show();

        });
        context.showCustomDialog(dialog);
    }

    private void assignSongToContact() {
        // The entity is parked in the application so that callChooseContactActivity can still find
        // it after a permission round-trip, when the wrapper may have no entity of its own.
        appInstance.setTempEntity(entity, 6);
        callContactActivity();
    }

    public void callContactActivity() {
        // When this returns false, the picker is not opened here; performGrantPermission opens it
        // later for request code 244.
        if (context.checkWriteContactPermission(true))
            callChooseContactActivity();
    }

    public void callChooseContactActivity() {
        Intent intent = new Intent(context, ChooseContactActivity.class);
        // The picker receives the song as a URI string under "song_uri", taken from the
        // application's temp entity.
        intent.putExtra("song_uri", Utils.getUri(appInstance.getTempEntity()).toString());
        // The flag lets startActivity work even when the context is not in the foreground task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Returns whether the write-settings permission was held. The default is changed only in that
     * case; otherwise the type and URI are saved on the activity, and a toast is shown.
     */
    public boolean makeSongAsDefault(int type, Uri uri) {
        boolean grantPermission = context.checkWriteSettingsPermission();
        if (grantPermission) {
            RingtoneManager.setActualDefaultRingtoneUri(context, type, uri);
        } else {
            if (context instanceof AbstractHasMenuItemActivity) {
                // Kept for the write-settings answer, which reaches performGrantPermission.
                ((AbstractHasMenuItemActivity) context).type = type;
                ((AbstractHasMenuItemActivity) context).uri = uri;
            }
            CustomToast.makeText(context, context.getCustomString(R.string.et_prdelroieqigaise_soliimru_tn), Toast.LENGTH_SHORT).show();
        }
        return grantPermission;
    }

    public void performGrantPermission(int requestCode, int resultCode, Uri uri) {
        switch (requestCode) {
            // For code 234 the method returns here, so the contact picker is never opened on this
            // path.
            case 234:
                if (resultCode != Activity.RESULT_OK && uri != null)
                    RingtoneManager.setActualDefaultRingtoneUri(context, resultCode, uri);
                return;
            // Only code 244 breaks out of the switch and reaches the contact picker below; every
            // other code returns first.
            case 244:
                break;
            default:
                return;
        }
        callChooseContactActivity();
    }


    /**
     * Each known code shows the app-details settings dialog with its own message; unknown codes
     * are ignored.
     */
    public void performDeniedPermission(int requestCode) {
        switch (requestCode) {
            case 234:
                showAppDetailSettingsDialog(R.string.siongeacg___ssemtss_idotect_grwiatl);
                break;
            case 244:
                showAppDetailSettingsDialog(R.string.c_msg_d_altcegstcconisoao_at);
                break;
        }
    }

    protected void showAppDetailSettingsDialog(int rid) {
        context.showAppDetailSettingsDialog(rid, false);
    }

    public void callSettingPreferenceActivity() {
        Intent intent = new Intent(context, SettingPreferenceActivity.class);
        // Request code 55, like 12 and 1 below, lets the activity tell which launched screen
        // returned a result.
        context.startActivityForResult(intent, 55);
    }

    public void callRecordActivity() {
        Intent intent = new Intent(context, RecordAudioActivity.class);
        context.startActivityForResult(intent, 12);
    }

    public void callAudioEditorActivity(String path) {
        Intent intent = new Intent(context, AudioEditorActivity.class);
        intent.setData(Uri.parse(path));
        context.startActivityForResult(intent, 1);
    }

    public void callAudioEditorActivity(long id) {
        Intent intent = new Intent(context, AudioEditorActivity.class);
        intent.putExtra("", id);
        context.startActivityForResult(intent, 1);
    }

    public void callAudioEditorActivity(Intent data) {
        if (data == null)
            return;
        // A missing extra yields -1, so only a positive value opens the editor.
        int callAudio = data.getIntExtra(RecordAudioActivity.EXTRA_OPEN_IN_AUDIO_EDITOR, -1);
        if (callAudio > 0) {
            // On newer API levels the recording is reopened by its media id, where -1 means none
            // was sent; otherwise it is reopened by its file path.
            if (Utils.isHigherThenQApi()) {
                long id = data.getLongExtra("_ID_", -1L);
                if (id != -1L) {
                    callAudioEditorActivity(id);
                }
            } else {
                String recordPath = data.getStringExtra(RecordAudioActivity.RECORD_PATH);
                if (recordPath != null) {
                    callAudioEditorActivity(recordPath);
                }
            }
        }
    }
}
