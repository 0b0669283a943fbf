/*
 * Shows a short message either in a view placed in the current activity's layout or, when that
 * layout has none, as a platform Toast. The static makeText overloads resolve the text and choose
 * the mode, and show then displays whichever one was picked.
 */
package com.mp3.music.player.invenio.utils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mp3.music.player.invenio.CustomStringActivity;
import com.mp3.music.player.invenio.HasAdvertisingActivity;
import com.mp3.music.player.invenio.R;
import com.mp3.music.player.invenio.RingtoneApplication;
import com.mp3.music.player.invenio.musicplayer.view.CustomToastView;

public class CustomToast
{
	/**
	 * Each constructor sets only one of toast and view; both stay null when makeText finds no
	 * usable activity, and show then does nothing.
	 */
	private Toast toast;
	private CustomToastView view;
	private int duration;

	public CustomToast(Toast toast)
	{
		this.toast = toast;
	}

	public CustomToast(CustomToastView view, int duration)
	{
		this.view = view;
		this.duration = duration;
	}

	public static CustomToast makeText(HasAdvertisingActivity activity, String message, int duration)
	{
		CustomToastView view = (CustomToastView) activity.findViewById(R.id.custom_toast);
		if (view != null)
		{
			((TextView) view.findViewById(R.id.message)).setText(message);
			return new CustomToast(view, duration);
		}

		return new CustomToast(Toast.makeText(activity, message, duration));
	}

	public static CustomToast makeText(HasAdvertisingActivity activity, int resId, int duration)
	{
		return makeText(activity, activity.getCustomString(resId), duration);
	}

	public static CustomToast makeText(Context context, String message, int duration)
	{
		// The passed context is not used: the message goes to the application's current activity,
		// and a missing or paused activity yields an instance that shows nothing.
		RingtoneApplication cxt = RingtoneApplication.getApplicationInstance();
		HasAdvertisingActivity activity = cxt.getCurrentActivity();
		if (activity == null || activity.isInPauseNow())
		{
			return new CustomToast(null);
		}

		return makeText(activity, message, duration);
	}

	public static CustomToast makeText(CustomStringActivity activity, int resId, int duration)
	{
		return makeText(activity, activity.getCustomString(resId), duration);
	}

	public void show()
	{
		// A view that is already visible is left alone, so a second show while one is displayed
		// neither restarts the timer nor, since toast is null in this mode, shows anything.
		if (view != null && view.getVisibility() != View.VISIBLE)
		{
			view.setVisibility(View.VISIBLE);
			// Hides the view after 7000 ms for Toast.LENGTH_LONG and after 4000 ms for any other
			// duration, including LENGTH_SHORT.
			view.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					view.setVisibility(View.GONE);
				}
			}, duration == Toast.LENGTH_LONG ? 7000 : 4000);
		}
		else if (toast != null)
			toast.show();

	}

}
