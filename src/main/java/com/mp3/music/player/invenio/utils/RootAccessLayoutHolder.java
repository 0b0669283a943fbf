/*
 * Builds in code a prompt about write access to the SD card for a CanRequestRoot host, either as a
 * CustomDialog or as a plain view the caller places. Both forms lead to the same two actions.
 * grant tells the host it is trying, then opens the document tree picker through StorageHelper;
 * decline saves the preference that hides the frame, then tells the host. The host's activity
 * supplies the context and the strings, so it must be live when the holder is built.
 */
package com.mp3.music.player.invenio.utils;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.musicplayer.interfaces.CanRequestRoot;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.view.CustomDialog;

/**
 * Tells that the SD card can't be written and offers the grant: "grant" opens the document tree
 * picker (request 3, whose answer reaches the host's afterRootGrantOrFailed), "hide" stops asking.
 * Shown in a frame of the launch screen, or as a dialog from the settings.
 */
public class RootAccessLayoutHolder {
    private final CanRequestRoot host;
    private final LinearLayout layout;
    /**
     * Set only in the dialog form; for the inline form it stays null, and getDialog returns null.
     */
    private CustomDialog dialog;

    public RootAccessLayoutHolder(CanRequestRoot host, boolean asDialog) {
        this.host = host;
        HasAdvertisingActivity activity = host.getActivity();
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels, so a density of 2.0 gives 32 px on every side.
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        TextView title = new TextView(activity);
        title.setText(activity.getCustomString(R.string.et_prdelroieqigaise_soliimru_tn));
        layout.addView(title);
        TextView message = new TextView(activity);
        message.setText(activity.getCustomString(R.string.tipn__qode_esdii_ogwiemo_rmstilgarserru));
        layout.addView(message);
        if (asDialog) {
            dialog = new CustomDialog(activity).setContentView(layout)
                    .setPositiveButton(activity.getCustomString(R.string.otunt_bko), (d, which) -> {
                        d.dismiss();
                        grant();
                    })
                    .setNegativeButton(activity.getCustomString(R.string.nuoe_ctbtalnc), (d, which) -> {
                        d.dismiss();
                        decline();
                    });
        } else {
            LinearLayout buttons = new LinearLayout(activity);
            Button grant = new Button(activity);
            grant.setText(activity.getCustomString(R.string.otunt_bko));
            grant.setOnClickListener(v -> grant());
            Button hide = new Button(activity);
            hide.setText(activity.getCustomString(R.string.nuoe_ctbtalnc));
            hide.setOnClickListener(v -> decline());
            // hide is added before grant, so it comes first in this row (a LinearLayout defaults
            // to horizontal).
            buttons.addView(hide);
            buttons.addView(grant);
            layout.addView(buttons);
        }
    }

    private void grant() {
        // The host is told before the picker opens, so its state is set before the picker's result
        // can arrive.
        host.tryToGrantRoot();
        StorageHelper.getInstance().openDocumentTree(host.getActivity());
    }

    private void decline() {
        // The choice is stored in the preferences, so it lasts beyond this holder and this screen.
        ApplicationPrefrences.getInstance().hideRootAccessFrame(true);
        host.declineRoot();
    }

    public View getRootAccessLayout() {
        return layout;
    }

    public CustomDialog getDialog() {
        return dialog;
    }
}
