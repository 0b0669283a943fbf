/*
 * Sleep-timer dialog: the user enters hours, minutes and seconds, and the positive button either
 * starts the timer through the music service helper or cancels the one running. The end time is
 * read from GlobalPreferences as an absolute millisecond timestamp. While that time is in the
 * future, the fields are read-only and a Handler repeats a one-second tick that recomputes the
 * remaining time. updateDialogUI switches the fields and button label between the editable and
 * running states, and dismiss removes any pending ticks.
 */
package com.mp3.music.player.invenio.musicplayer.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.GlobalPreferences;
import com.mp3.music.player.invenio.utils.CustomToast;
import com.mp3.music.player.invenio.view.CustomDialog;

public class TimerDialog extends CustomDialog {
    private EditText etHour, etMinutes, etSeconds;
    /**
     * True while a timer runs. It decides whether the positive button starts or cancels, and
     * whether ticks keep being scheduled.
     */
    private boolean isTimerStart = false;
    private int UPDATE_TIMER = 1;
    private String ZERO = "00";

    public TimerDialog(HasAdvertisingActivity context) {
        super(context);
        // Field initializers, including handler and isTimerStart, have already run when init() is
        // called, so init can send messages and set the flag without them being overwritten.
        init();
    }

    private void init() {
        this.setContentView(R.layout.timer_layout);

        etHour = (EditText) findViewById(R.id.etHours);
        etMinutes = (EditText) findViewById(R.id.etMinutes);
        etSeconds = (EditText) findViewById(R.id.etSeconds);

        this.setTitle(context.getCustomString(R.string.feesr_redelw_mair_prto));

        ((TextView)findViewById(R.id.hours_title)).setText(context.getCustomString(R.string.simotrhu_e));
        ((TextView)findViewById(R.id.minutes_title)).setText(context.getCustomString(R.string.iets_enmimtu));
        ((TextView)findViewById(R.id.second_title)).setText(context.getCustomString(R.string.iens_dcsemto));

        this.setPositiveButton(context.getCustomString(R.string.boasn_iedrtl_maig_trtt), (dialog, which) -> {
            if (isTimerStart) {
                isTimerStart = false;
                updateDialogUI(ZERO, ZERO, ZERO, true);
                RingtoneApplication.getApplicationInstance().getMusicServiceHelper().cancelTimerForSleep();
            } else {
                // Each field is parsed separately. Any text that is not an integer, including an
                // empty field, raises NumberFormatException, which the catch below handles with
                // the invalid-value toast.
                String hoursString = etHour.getText().toString();
                String minutesString = etMinutes.getText().toString();
                String secondString = etSeconds.getText().toString();

                if (correctTimerValues(hoursString, minutesString, secondString)) {
                    try {
                        int hours = Integer.parseInt(hoursString);
                        int minutes = Integer.parseInt(minutesString);
                        int seconds = Integer.parseInt(secondString);

                        // Converted to milliseconds; for example, 1 h 30 min 0 s gives (3600 +
                        // 1800 + 0) * 1000 = 5,400,000. A zero total is refused with a toast.
                        long time = (hours * 3600 + minutes * 60 + seconds) * 1000;

                        if (time > 0) {
                            RingtoneApplication.getApplicationInstance().getMusicServiceHelper().setTimerToSleep(time);
                            CustomToast.makeText(context, context.getCustomString(R.string.iestres_imt_), Toast.LENGTH_SHORT).show();
                            dismiss();
                        } else
                            CustomToast.makeText(context, context.getCustomString(R.string.vlstg_lrledui_iegasav_mda_eon), Toast.LENGTH_SHORT).show();

                    } catch (Exception e) {
                        e.printStackTrace();
                        CustomToast.makeText(context, context.getCustomString(R.string.vlstg_lrledui_iegasav_mda_eon), Toast.LENGTH_SHORT).show();
                    }
                } else
                    CustomToast.makeText(context, context.getCustomString(R.string.vlstg_lrledui_iegasav_mda_eon), Toast.LENGTH_SHORT).show();
            }
        });

        this.setNegativeButton(context.getCustomString(R.string.nuoe_ctbtalnc), null);


        // A positive stored value means a timer is active, so the fields show the remaining time
        // and the first tick is scheduled one second later.
        long timerValue = GlobalPreferences.getInstance().getTimerValue();
        if (GlobalPreferences.getInstance().getTimerValue() > 0) {
            isTimerStart = true;
            long timeLeft = timerValue - System.currentTimeMillis();

            // The remaining time is split into parts with no zero padding, and hours wrap at 24.
            // For example, 3,725,000 ms gives hours 1, minutes 2 and seconds 5.
            String seconds = String.valueOf((int) (timeLeft / 1000) % 60);
            String minutes = String.valueOf((int) ((timeLeft / (1000 * 60)) % 60));
            String hours = String.valueOf((int) ((timeLeft / (1000 * 60 * 60)) % 24));

            updateDialogUI(hours, minutes, seconds, false);
            handler.sendEmptyMessageDelayed(UPDATE_TIMER, 1000);
        } else {
            updateDialogUI(ZERO, ZERO, ZERO, true);
        }
    }

    // Accepts the input when at least one of the fields is filled
    private boolean correctTimerValues(String hoursString, String minutesString, String secondString) {
        if (!hoursString.isEmpty() || !minutesString.isEmpty() || !secondString.isEmpty())
            return true;
        return false;
    }

    @Override
    public void dismiss() {
        // Clearing all messages ends the one-second tick loop so it does not keep updating a
        // closed dialog.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    /**
     * When state is true the fields become editable and button 1 gets the label the positive
     * button was created with. When it is false they become unfocusable and disabled, and the
     * button switches to the other label.
     */
    private void updateDialogUI(String hours, String minutes, String seconds, boolean state) {
        etHour.setText(hours);
        if (state) {
            etHour.setFocusableInTouchMode(true);
            etMinutes.setFocusableInTouchMode(true);
            etSeconds.setFocusableInTouchMode(true);
        } else {
            etHour.setFocusable(false);
            etMinutes.setFocusable(false);
            etSeconds.setFocusable(false);
        }
        etHour.setEnabled(state);
        etMinutes.setText(minutes);
        etMinutes.setEnabled(state);
        etSeconds.setText(seconds);
        etSeconds.setEnabled(state);
        getButton(1).setText(context.getCustomString(state ? R.string.boasn_iedrtl_maig_trtt : R.string.bs_ramedlnopi_tttg_oi));
    }

    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each tick reschedules itself only while the timer is running and time remains. Once
            // the end time passes, the dialog returns to the editable, zeroed state and no further
            // ticks are sent.
            if (context != null && isTimerStart) {
                long timeLeft = GlobalPreferences.getInstance().getTimerValue() - System.currentTimeMillis();
                if (timeLeft > 0) {
                    String seconds = String.valueOf((int) (timeLeft / 1000) % 60);
                    String minutes = String.valueOf((int) ((timeLeft / (1000 * 60)) % 60));
                    String hours = String.valueOf((int) ((timeLeft / (1000 * 60 * 60)) % 24));

                    updateDialogUI(hours, minutes, seconds, false);
                    handler.sendEmptyMessageDelayed(UPDATE_TIMER, 1000);
                } else {
                    isTimerStart = false;
                    updateDialogUI(ZERO, ZERO, ZERO, true);
                }
            }
            return true;
        }
    });

}
