/*
 * Takes a photo on the camera screen. It records the orientation at capture time, shows a progress
 * dialog through runOnUiThread and disables the capture button. It then reapplies the camera's
 * current parameters and calls takePicture with the activity's shutter, raw and JPEG callbacks.
 */
package com.evrinex.library;

import android.hardware.Camera;
import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;

class TakePictureClickListener implements OnClickListener
{
	final CameraActivity activity;
	
	TakePictureClickListener(final CameraActivity cameraActivity)
	{
		activity = cameraActivity;
	}

	@Override
	public void onClick(View v) 
	{
		// Copied here because the orientation listener keeps overwriting currentOrientation while
		// the picture is taken.
		activity.captureOrientation = activity.currentOrientation;
		activity.runOnUiThread(new ShowProgressRunnable(this));

		// disable the button while the picture is being taken
		activity.captureButton.setEnabled(false);

		try
		{
			Camera.Parameters params = activity.camera.getParameters();
			activity.camera.setParameters(params);
		} 
		catch (Exception e)
		{ 		
			// A failure to read or set parameters is only printed, and the capture still goes
			// ahead.
			AppUtils.printException(activity, e);
		}

		try
		{
			// take picture; the callbacks handle the result
			System.gc();
			activity.camera.takePicture(activity.shutterCallback, activity.rawCallback, activity.jpegCallback);
 
		} 
		catch (Exception e)
		{ 		
			// On failure the screen is restored: the button is re-enabled, the dialog is dismissed
			// and an error toast is shown.
			e.printStackTrace();
			activity.captureButton.setEnabled(true);
			RemoteApi.getInstance().dismissProgressDialog();
			AppUtils.showToastResource(AppResources.StringResources.error_taking_picture, activity, false);
		}
	}
}
