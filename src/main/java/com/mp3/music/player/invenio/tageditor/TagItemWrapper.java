/*
 * Starts the tag-related actions for songs and other entities from an activity. It opens the tag
 * editor with request code 11, fetches lyrics through the Lyrics singleton, runs renames on a
 * background thread behind a dialog, and offers cover changes either by web search or from the
 * device. Both cover paths first store the entity with setTempEntity(entity, 11), because
 * SelectAlbumArtDialog and the image-picker flow read the target entity from the application
 * rather than receiving it directly.
 */
package com.mp3.music.player.invenio.tageditor;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.lyrics.Lyrics;
import com.mp3.music.player.invenio.musicplayer.HasMenuItemActivity;
import com.mp3.music.player.invenio.musicplayer.models.Entity;
import com.mp3.music.player.invenio.musicplayer.models.EntityUtils;
import com.mp3.music.player.invenio.musicplayer.models.Track;
import com.mp3.music.player.invenio.utils.ImagePicker;
import com.mp3.music.player.invenio.utils.Utils;
import com.mp3.music.player.invenio.view.CustomDialog;

public class TagItemWrapper {

    /**
     * When isHigherThenQApi returns true, the editor gets the media id under "_ID_", otherwise the
     * file path under "path"; the result comes back to the activity with request code 11.
     */
    public void callTagEditorActivity(NeedPermissionActivity activity, Entity songToEdit) {
        Intent intent = new Intent(activity, TagEditorActivity.class);
        if (Utils.isHigherThenQApi()) {
            intent.putExtra("_ID_", songToEdit.getLongId());
        } else {
            intent.putExtra("path", songToEdit.getPath());
        }
        activity.startActivityForResult(intent, 11);
    }

    public void getLyrics(NeedPermissionActivity activity, Track trackToEdit) {
        Lyrics.getInstance().getLyrics(activity, trackToEdit);
    }

    public void renameEntity(HasMenuItemActivity activity, Entity entity) {
        CustomDialog dialog = new CustomDialog(activity);
        dialog.setTitle(activity.getCustomString(R.string.roumidmr__eetamneenn_dw)
                + " " + EntityUtils.getInstance().getReadableClassName(activity, entity).toLowerCase());
        EditText editText = new EditText(activity);
        editText.setText(entity.getName());
        editText.setFocusable(true);
        editText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        dialog.setContentView(editText);
        dialog.setPositiveButton(activity.getCustomString(R.string.otunt_bko), (d, which) -> {
            String newEntityName = editText.getText().toString();
            // Empty, whitespace-only or unchanged names close the dialog without work; "  " trims
            // to length 0 and is rejected.
            if (newEntityName.equals("") || newEntityName.trim().length() <= 0
                    || entity.getName().equals(newEntityName)) {
                d.dismiss();
                return;
            }
            activity.showProgressDialog();
            new Thread(() -> {
                // Renaming runs off the UI thread because it can be slow; its result is then
                // handled on the UI thread below.
                final Entity[] entities = EntityUtils.getInstance().rename(entity, newEntityName);
                activity.dismissProgressDialog();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null array or a null first element counts as failure; the error dialog
                        // is skipped while the activity is paused, so no dialog is shown over a
                        // paused screen.
                        if (entities == null || entities[0] == null) {
                            if (!activity.isInPauseNow()) {
                                try {
                                    Utils.showErrorDialog(activity, entity,
                                            activity.getCustomString(R.string.itongor__amrleexe_detrar));
                                } catch (Exception e) {
                                    Utils.printStackTraceOnlyForDebug(e);
                                }
                            }
                        } else {
                            activity.renameEntityCallback(entities);
                        }
                    }
                });
            }).start();
            // Runs straight after the worker starts, so the dialog closes without waiting for the
            // rename; the progress dialog covers the wait.
            d.dismiss();
        });
        dialog.setNegativeButton(activity.getCustomString(R.string.nuoe_ctbtalnc), (d, which) -> d.dismiss());
        dialog.setCancelable(true);
        activity.showCustomDialog(dialog);
    }

    public void changeEntityImage(HasMenuItemActivity activity, Entity entity) {
        if (entity == null)
            return;
        CustomDialog dialog = new CustomDialog(activity)
                .setMessage(activity.getCustomString(R.string.etagrdtltmim_ugaale_bolir_of_t_));
        // Folders are offered only the device picker, while every other entity also gets the
        // online search that SelectAlbumArtDialog performs.
        if (!EntityUtils.getInstance().isFolder(entity)) {
            dialog.setPositiveButton(activity.getCustomString(R.string.s_biotolgogancltridnenitne_a_eetlmacte__i), (d, which) -> {
                // Must happen before the dialog is built, since the SelectAlbumArtDialog
                // constructor reads the temporary entity immediately.
                RingtoneApplication.getApplicationInstance().setTempEntity(entity, 11);
                d.dismiss();
                activity.showCustomDialog(new SelectAlbumArtDialog(activity));
            })
                    .setNegativeButton(activity.getCustomString(R.string.acm_itlnnaecai_tci_o_gls_lolbooedalget), (d, which) -> {
                        RingtoneApplication.getApplicationInstance().setTempEntity(entity, 11);
                        ImagePicker.getImageFromDevice(activity);
                        d.dismiss();
                    });
        } else {
            dialog.setPositiveButton(activity.getCustomString(R.string.acm_itlnnaecai_tci_o_gls_lolbooedalget), (d, which) -> {
                RingtoneApplication.getApplicationInstance().setTempEntity(entity, 11);
                ImagePicker.getImageFromDevice(activity);
                d.dismiss();
            });
        }
        activity.showCustomDialog(dialog);
    }
}
