package com.mp3.music.player.invenio.utils;

import android.content.Intent;
import android.provider.MediaStore;

import com.mp3.music.player.invenio.CustomStringActivity;
import com.mp3.music.player.invenio.R;

public class ImagePicker
{
	public static void getImageFromDevice(CustomStringActivity activity)
	{
		// ACTION_GET_CONTENT is the main chooser target; the MediaStore ACTION_PICK intent is
		// offered as an extra initial option.
		final Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);

		Constants.getInstance();
		galleryIntent.setType(Constants.getInstance().IMAGE_TYPE);

		Intent helperIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		Constants.getInstance();
		helperIntent.setType(Constants.getInstance().IMAGE_TYPE);

		Intent chooserIntent = Intent.createChooser(galleryIntent, activity.getCustomString(R.string.tiscdie_itmegegt_olala_le));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[] { helperIntent });

		// The result arrives in onActivityResult under IMAGE_PICKER.
		activity.startActivityForResult(chooserIntent, ActivityRequestCodes.IMAGE_PICKER);
	}
}
