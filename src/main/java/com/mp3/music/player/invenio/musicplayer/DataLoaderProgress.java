/*
 * Shows a horizontal progress bar in a dialog that cannot be cancelled, over a
 * NeedPermissionActivity, while work runs, and posts every dialog and text change through
 * runOnUiThread. attachToActivity must run first: it builds the bar, sets its layout direction and
 * colour, and stores the activity. Until then setMaxProgress only records the maximum, and
 * updateProgress, finish and hideTextView do nothing. setMaxProgress builds the dialog lazily, and
 * only while none exists. updateProgress then moves the bar and may set the item-name line, and
 * finish dismisses the dialog.
 */
package com.mp3.music.player.invenio.musicplayer;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mp3.music.player.invenio.NeedPermissionActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.preferences.ApplicationPrefrences;
import com.mp3.music.player.invenio.view.CustomDialog;

public class DataLoaderProgress {

	private CustomDialog alertDialog;
	private ProgressBar progressBar;
	private NeedPermissionActivity activity;
	/**
	 * Upper bound shared with updateProgress, which skips any progress equal to or above it.
	 */
	private int maxProgress;	
	ApplicationPrefrences appPrefsInstance = ApplicationPrefrences.getInstance();
	private String LOG_TAG = this.getClass().getSimpleName();	
	private TextView currentItemName;
	private boolean forCustomScanner;
	
	public final Object lockedObject = new Object();
	
	public DataLoaderProgress(){
		
	}
	
	public DataLoaderProgress(NeedPermissionActivity activity) {
		attachToActivity(activity, false, false);
	}

	public DataLoaderProgress(NeedPermissionActivity activity, boolean setAutomaticaly) {
		this();
		// The flag is passed on as forCustomScanner, so true adds the item-name text line under
		// the bar when the dialog is built.
		attachToActivity(activity, setAutomaticaly, false);
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		if(activity != null){
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setMax(maxProgress);
			
			if(alertDialog == null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						// If the activity is paused, no dialog is shown, alertDialog stays null,
						// and a later call tries again. A call made before an earlier one's dialog
						// was built finds it here and builds none.
						if (!activity.isInPauseNow() && alertDialog == null) {
							
							LinearLayout linear = new LinearLayout(activity);
							linear.setOrientation(LinearLayout.VERTICAL);		
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							linear.addView(progressBar, params);	
							if(forCustomScanner){						
								currentItemName = new TextView(activity);
								// The text area is three lines tall, using the paint's recommended
								// line spacing as one line.
								int textViewHeight = currentItemName.getPaint().getFontMetricsInt(null);
								currentItemName.setVisibility(View.VISIBLE);
								linear.addView(currentItemName, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, textViewHeight*3));
							}
							alertDialog = new CustomDialog(activity)
									.setCancelable(false)
									.setTitle(activity.getCustomString(R.string.drtwroaosigae_gil_ps))
									.setContentView(linear);
							
							activity.showCustomDialog(alertDialog);
						}
					}
				});
			}
			
		}
	}

	public void updateProgress(final int progress,final String text) {

		if(activity !=null){
			
			activity.runOnUiThread(new Runnable() {
				public void run() {
					
					if(text != null && currentItemName != null ){
						currentItemName.setText(text);
					}
					// With maxProgress 10, a progress of 9 is drawn and 10 is ignored, so these
					// updates never fill the bar completely.
					if (progress < maxProgress) {
						progressBar.setProgress(progress);
					} 
				}
			});
		}

	}

	public void attachToActivity(NeedPermissionActivity activity, boolean forCustomScanner, boolean addToDialog) {
		// Re-attaching asks finish to dismiss the old dialog and forgets it, so the next
		// setMaxProgress builds a fresh dialog around the new bar.
		if (this.activity != null) {
			finish();
			alertDialog = null;
		}
		this.forCustomScanner = forCustomScanner;
		this.activity = activity;
		progressBar = new ProgressBar(activity, null,android.R.attr.progressBarStyleHorizontal);
		// An explicit RTL preference decides the direction; otherwise the activity's configured
		// direction is used, and the bar keeps its default direction when that is LTR.
		if(appPrefsInstance.isUseRTLFlag()){
			progressBar.setLayoutDirection(appPrefsInstance.isRTL() ? View.LAYOUT_DIRECTION_RTL :View.LAYOUT_DIRECTION_LTR);
		}else if(activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
			progressBar.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		
		progressBar.setIndeterminate(false);
		// Ten density-independent pixels of side padding, converted to pixels: a density of 2.0
		// gives 20.
		int padding = (int) (activity.getResources().getDisplayMetrics().density * 10);
		progressBar.setPadding(padding, 0, padding, 0);
		progressBar.getProgressDrawable().setColorFilter(RingtoneApplication.getApplicationInstance().getColorScheme().getAccentColor(), PorterDuff.Mode.SRC_IN);
		
		// Shows the dialog at once, using whatever maximum was stored before, which is 0 on a new
		// object.
		if(addToDialog){
			setMaxProgress(maxProgress);
		}		 
	}

	
	public Activity getActivity() {
		return activity;
	}

	public void finish() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (alertDialog != null) {
						// Exceptions from dismiss are swallowed, so finish does not throw from the
						// posted runnable.
						try {
							alertDialog.dismiss();
						} catch (Exception e) {
						}
					}
				}
			});
		}
	}

	public void hideTextView() {
		if(activity != null){
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only dialogs built for the custom scanner have this text view; for others
					// the call has no visible effect.
					if(currentItemName != null){
						currentItemName.setVisibility(View.GONE);
					}				
				}
			});
		}
	}

}
