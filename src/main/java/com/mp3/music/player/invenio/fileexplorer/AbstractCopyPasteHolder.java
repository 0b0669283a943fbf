/*
 * A bar, hidden until needed, that keeps a pending file list and an action code (1 copy, 2 unzip),
 * shows a message for them and, on paste, passes the files to the event handler. setParentActivity
 * and initInternalViews must both run before setFiles, which reads strings from the activity and
 * writes to the text view. The close button, and a paste with no files or an unknown action, clear
 * the stored list and hide the bar again.
 */
package com.mp3.music.player.invenio.fileexplorer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;

import java.util.ArrayList;

public class AbstractCopyPasteHolder<T> extends RelativeLayout
{
    private final String LOG_TAG = getClass().getSimpleName();
    private FileManagerActivity parentActivity;
    private ArrayList<T> files;
    private int action;
    private TextView textView;
    private View pasteButton;
    private View closeButton;

    public AbstractCopyPasteHolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Stays hidden until setFiles receives a non-null list.
        setVisibility(GONE);
    }

    public void initInternalViews(final AbstractEventHandler eventHandler) {
        // The background follows the app colour scheme's primary light colour.
        setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryLightColor());
        textView=(TextView)findViewById(R.id.detail_label);
        pasteButton=findViewById(R.id.paste_selected);
        pasteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a file manager the tap does nothing and the bar stays shown.
                if(eventHandler.getFileManager()==null) return;
                // 1 = copy, 2 = unzip
                if(action==1){
                        // Copy takes the stored files, which outlive the selection they came
                        // from; none just closes the bar.
                        if (files != null && files.size() > 0)
                            eventHandler.copyFiles(files);
                        else cancelThisHolder();
                }
                else if(action==2){
                    if(files!=null && files.size()>0){
                        // Only the first stored file is extracted, into the handler's current
                        // directory.
                        eventHandler.unZipFile(files.get(0),eventHandler.getCurrentDir());
                    }
                    else cancelThisHolder();
                }
                else{
                    cancelThisHolder();
                }
            }
        });
        closeButton=findViewById(R.id.close_selected);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cancelled move must not turn the next copy into a move.
                eventHandler.setDeleteAfterCopy(false);
                cancelThisHolder();
            }
        });
    }
    private void cancelThisHolder(){
        // Action -1 matches neither paste branch, so a later paste only closes the bar; the null
        // handler is never read on this path.
        setFiles(null,-1,null);
        setVisibility(GONE);
    }

    public void setParentActivity(FileManagerActivity activity){
        this.parentActivity=activity;
    }
    public void setFiles(ArrayList<T> files,int action,AbstractEventHandler<T> eventHandler){
        if(files!=null) {
            this.files=files;
            this.action=action;
            String message;
            // More than one file puts the count into a format string; a single file joins a label
            // with that file's name.
            if(action==1)
               message=  (files.size()>1)?String.format(parentActivity.getCustomString(R.string.od_eol__ngtypl_isfnochi), files.size()):parentActivity.getCustomString(R.string.l_dpog__ontioych)+""+eventHandler.getFileName(files.get(0));
            else message=parentActivity.getCustomString(R.string._nizi_dp_lhontuog)+""+eventHandler.getFileName(files.get(0));
            textView.setText(message);
            setVisibility(VISIBLE);
        }
        else setVisibility(GONE);


    }
}
