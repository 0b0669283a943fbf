/*
 * Configures a CustomDialog with the app's color scheme, default cancel and OK buttons, an
 * optional title and HTML description, and a frame sized from one of four presets. Subclasses add
 * their own content by overriding inflateDynamicViewPlaceHolder, which the constructor calls last.
 * calculatedDialogFrameSize turns the size preset into pixel dimensions for the frame.
 */
package com.mp3.music.player.invenio.utils;

import android.content.res.Configuration;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.view.CustomDialog;

public class InvenioDialog extends CustomDialog
{
	/**
	 * Equals the platform's LayoutParams.WRAP_CONTENT, so in that case the height is passed
	 * straight through and the frame wraps its content.
	 */
	public static final int WRAP_CONTENT = -2;
	public static final int FULL_SIZE = 1;
	public static final int THREE_FOURTH_SIZE = 2;
	public static final int HALF_SIZE = 3;

	protected int size;

	// dialog layout like this:  *   <-Child Content Should be here->   *
	public InvenioDialog(HasAdvertisingActivity context, int size)
	{
		this(context, null, null, null, size);
	}

	// dialog layout like this:   * title *  * description *  *    <-Child Content Should be here->    *  * cancel ok buttons *
	public InvenioDialog(HasAdvertisingActivity context, int[] buttons, String title, String description, int size)
	{
		super(context);
		this.size = size;

		dialogFrame.setBackgroundColor(RingtoneApplication.getApplicationInstance().getColorScheme().getPrimaryDarkColor());

		setNegativeButton(context.getCustomString(R.string.nuoe_ctbtalnc), null);
		setPositiveButton(context.getCustomString(R.string.otunt_bko), null);

		setTitle(title);
		// Html.fromHtml parses the markup and String.valueOf flattens the result to plain text, so
		// tags disappear and their styling is not kept.
		setMessage(description != null ? String.valueOf(Html.fromHtml(description)) : null);

		// Runs inside the constructor, so an override executes before the subclass's own field
		// initializers and must not rely on them.
		inflateDynamicViewPlaceHolder();
	}

	protected void inflateDynamicViewPlaceHolder()
	{

	}

	@Override
	protected void calculatedDialogFrameSize()
	{
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		int width, height;

		// Unknown values fall to the three-fourth case. Example, portrait 1080×1920 with
		// HALF_SIZE: width (int)(1080 × 0.92) = 993 and height 960.
		switch (size)
		{
		case WRAP_CONTENT:
			width = isPortrait ? (int) (displayMetrics.widthPixels * 0.92) : (int) (displayMetrics.widthPixels * 0.66);
			height = WRAP_CONTENT;
			break;

		case FULL_SIZE:
			width = (int) (displayMetrics.widthPixels * 0.98);
			height = (int) (displayMetrics.heightPixels * 0.95);
			break;

		case HALF_SIZE:
			width = isPortrait ? (int) (displayMetrics.widthPixels * 0.92) : (int) (displayMetrics.widthPixels * 0.7);
			height = (int) (displayMetrics.heightPixels * 0.5);
			break;

		case THREE_FOURTH_SIZE:
		default:
			width = isPortrait ? (int) (displayMetrics.widthPixels * 0.92) : (int) (displayMetrics.widthPixels * 0.7);
			height = isPortrait ? (int) (displayMetrics.heightPixels * 0.72) : (int) (displayMetrics.heightPixels * 0.94);
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		dialogFrame.setLayoutParams(params);
		dialogFrame.invalidate();
	}

	public boolean isInitialized()
	{
		return !initFailed;
	}

	/**
	 * Returns false without showing anything when initialization failed, so callers can tell
	 * whether the dialog appeared.
	 */
	@Override
	public boolean show()
	{
		if (initFailed)
			return false;

		show(0L);
		return true;
	}

	/**
	 * Searches only inside the dialog frame, so ids from the hosting activity's layout are not
	 * found here.
	 */
	@Override
	public <T extends View> T findViewById(int id)
	{
		return dialogFrame.findViewById(id);
	}

}
