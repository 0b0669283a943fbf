/*
 * Shows a message in a dialog, inside a WebView, with a checkbox and buttons. When the message
 * text starts with the HTTP prefix from SecureConstants, a background thread fetches it as
 * gzip-encoded HTML and posts the result back to the UI thread. Otherwise the text itself is
 * loaded as HTML. Button 1 opens the stored link, if there is one, and then dismisses the dialog.
 * Dismissing the dialog saves the message id to ApplicationPrefrences when the checkbox is ticked.
 */
package com.mp3.music.player.invenio.utils;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.web.SecureConstants;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class UserMessageDialog extends InvenioDialog {

    /**
     * Assigned in inflateDynamicViewPlaceHolder, like confirmGotIt; neither field has an
     * initializer, so a value set while the superclass constructor runs is kept.
     */
    private WebView messageText;
    private CheckBox confirmGotIt;
    private String link;

    private boolean showTitle = false;
    private String message;
    private boolean billing = false;
    /**
     * Saved by dismiss() only when confirmGotIt is checked.
     */
    private int message_id;

    public UserMessageDialog(final HasAdvertisingActivity context, String link, String message, int message_id, int title_res, boolean ginmissage) {
        super(context,
                new int[]{R.string.nuoe_ctbtalnc, R.string.otunt_bko},
                null,
                null,
                buttonStyleFor(title_res));
        // initFailed is set when the layout resources are missing; returning here skips every use
        // of messageText and confirmGotIt below.
        if (initFailed)
            return;

        this.message_id = message_id;
        this.message = message;
        this.link = link;
        if (this.message != null) {
            final SecureConstants constants = SecureConstants.getInstance();
            // A message with the HTTP prefix is treated as a URL to download; any other message is
            // rendered directly as HTML.
            if (this.message.startsWith(constants.HTTP)) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        StringBuilder response;
                        HttpURLConnection c;
                        BufferedReader rd = null;
                        response = new StringBuilder();
                        try {
                            URL url = new URL(message);
                            c = (HttpURLConnection) url.openConnection();
                            c.setRequestProperty(constants.ACCEPT_ENCODING, constants.GZIP);
                            c.setRequestProperty(constants.USER_AGENT, constants.GZIP);
                            // The stream is always wrapped in GZIPInputStream, so a response body
                            // that is not gzip-encoded throws and counts as a failed fetch.
                            rd = new BufferedReader(new InputStreamReader(new GZIPInputStream(c.getInputStream())));
                            String line;
                            while ((line = rd.readLine()) != null) {
                                // Lines are joined without separators, which drops the newlines
                                // from the HTML.
                                response.append(line);
                            }
                        } catch (final Exception e) {
                            // A null response marks any failure; the WebView is then left without
                            // content.
                            response = null;
                        }
                        if (response != null) {
                            final String html = response.toString();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    messageText.loadData(html, constants.MIME_HTML, constants.UTF8);
                                }
                            };
                            // WebView may only be used from the UI thread, so the loaded HTML is
                            // handed back to the activity's UI thread.
                            context.runOnUiThread(runnable);
                        }
                    }
                };
                new Thread(runnable).start();
            } else {
                messageText.loadDataWithBaseURL(null, this.message, constants.MIME_HTML, constants.UTF8, null);
            }
            messageText.setBackgroundColor(0x00000000); // transparent
        }
        // Hides the checkbox's whole parent container rather than just the checkbox.
        if (ginmissage && confirmGotIt != null) {
            ViewParent par = confirmGotIt.getParent();
            if (par != null && par instanceof ViewGroup)
                ((ViewGroup) par).setVisibility(View.GONE);
        }
    }

    /**
     * Maps the title_res argument to a button style: 1, 2 and 3 map to themselves, 4 maps to -2,
     * and any other value, such as 0, maps to 2.
     */
    private static int buttonStyleFor(int title_res) {
        if (title_res == 1) return 1;
        if (title_res == 2) return 2;
        if (title_res == 3) return 3;
        if (title_res == 4) return -2;
        return 2;
    }

    @Override
    protected void inflateDynamicViewPlaceHolder(){
        try{
            setContentView(R.layout.invenio_dialog_fixed_size);
            messageText = findViewById(R.id.messageText);
            confirmGotIt =  findViewById(R.id.chBox);
            // The click handler reads link when the button is clicked; when the intent cannot be
            // started, a toast is shown instead, and the dialog is dismissed in every case.
            getButton(1).setOnClickListener(v -> {
                if (link != null){
                    try{
                        Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(link));
                        context.startActivity(i);
                    }catch (Exception e){
                        CustomToast.makeText(context,context.getCustomString(R.string.nitc_viintfyactad_),
                                Toast.LENGTH_SHORT).show();
                    }
                }
                dismiss();
            });
        }catch (Resources.NotFoundException e){
            // printStackTraceOnlyForDebug has an empty body, so initFailed is the only record of
            // this failure.
            Utils.printStackTraceOnlyForDebug(e);
            initFailed = true;
        }
    }

    @Override
    public void dismiss() {
        // The id is stored before the superclass dismissal runs.
        if (confirmGotIt.isChecked())
            ApplicationPrefrences.getInstance().putUserMessageId(message_id);
        super.dismiss();
    }
}
