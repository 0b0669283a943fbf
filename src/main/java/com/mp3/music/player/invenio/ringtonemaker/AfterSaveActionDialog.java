package com.mp3.music.player.invenio.ringtonemaker;

import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.view.CustomDialog;

/**
 * Custom dialog that offers three options what to do with newly created file: set as default,
 * set it to contact or take no action.
 * The id of the chosen button is sent back in the response message's arg1.
 */
public class AfterSaveActionDialog extends CustomDialog {
    /**
     * One-shot reply message; its arg1 carries the id of the pressed button.
     */
    private final Message mResponse;

    /**
     * The texts come from the activity's getCustomString rather than plain resources, so the
     * activity must exist before the dialog is built.
     */
    public AfterSaveActionDialog(HasAdvertisingActivity activity, Message response) {
        super(activity);
        setContentView(R.layout.after_save_action);
        setTitle(activity.getCustomString(R.string.sss_gcodaeiclu));
        ((TextView) contentView.findViewById(R.id.message)).setText(
                activity.getCustomString(R.string.h__tt_toionntdioewwg_rah));
        contentView.findViewById(R.id.button_make_default).setOnClickListener(v ->
                closeAndSendResult(R.id.button_make_default));
        ((Button) contentView.findViewById(R.id.button_make_default)).setText(
                activity.getCustomString(R.string.em_tddeomaetf_ndse_itwuru_la_ns));
        contentView.findViewById(R.id.button_choose_contact).setOnClickListener(v ->
                closeAndSendResult(R.id.button_choose_contact));
        ((Button) contentView.findViewById(R.id.button_choose_contact)).setText(
                activity.getCustomString(R.string.s_bnn_d_altsigttcconigoao_at));
        contentView.findViewById(R.id.button_do_nothing).setOnClickListener(v ->
                closeAndSendResult(R.id.button_do_nothing));
        ((Button) contentView.findViewById(R.id.button_do_nothing)).setText(
                activity.getCustomString(R.string.nuoe_ctbtalnc));
        mResponse = response;
    }

    /**
     * sendToTarget hands the Message to its Handler, so it can be sent only once; each button
     * press sends it and then dismisses the dialog.
     */
    private void closeAndSendResult(int which) {
        mResponse.arg1 = which;
        mResponse.sendToTarget();
        dismiss();
    }
}
