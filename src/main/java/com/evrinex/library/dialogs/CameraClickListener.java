/*
 * Starts CameraActivity from the new-design dialog when the device reports a camera; otherwise it
 * shows a no-camera toast and leaves the dialog open.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.evrinex.library.CameraActivity;
import com.evrinex.library.HomeActivity;
import com.evrinex.library.AppResources;
import com.evrinex.library.util.AppUtils;

class CameraClickListener implements View.OnClickListener {

	final NewDesignDialog dialog;
	private final Activity activity;

	CameraClickListener(NewDesignDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		PackageManager pm = dialog.getContext().getPackageManager();
		boolean hasCamera = false;
		// FEATURE_CAMERA_ANY exists only from API 17, so older versions check the back and front
		// camera features instead.
		if(Build.VERSION.SDK_INT >= 17) {
		   hasCamera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
		}
		else {
		   hasCamera = (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT));
		}

		if (hasCamera) {
			Intent intent = new Intent(activity, CameraActivity.class);
			// The request code returned to onActivityResult is 77 for a HomeActivity caller and 0
			// for any other activity.
			if(activity instanceof HomeActivity) {
				activity.startActivityForResult(intent, 77);
			}
			else {
				activity.startActivityForResult(intent, 0);
			}

			dialog.dismiss();
		} else {
			AppUtils.showToastResource(AppResources.StringResources.no_camera, dialog.getContext(), false);
		}
	}
}
