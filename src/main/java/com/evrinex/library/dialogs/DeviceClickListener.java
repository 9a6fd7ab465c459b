package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens the system image picker. Unlike the camera button, this leaves the dialog open.
 */
class DeviceClickListener implements View.OnClickListener {

	final NewDesignDialog dialog;
	private final Activity activity;

	DeviceClickListener(NewDesignDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		// Code 55: NavigationHelper.onActivityResult loads the picked image as a design photo.
		int REQUEST_CODE = 55;
		Intent i;

		// Pick an image from storage
		i = new Intent(
		Intent.ACTION_PICK,
		android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		activity.startActivityForResult(i, REQUEST_CODE);
	}

}
