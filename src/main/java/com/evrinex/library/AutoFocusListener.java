/*
 * Autofocus callback for the camera screen whose handler ignores the result; it only keeps a
 * reference to its CameraActivity.
 */
package com.evrinex.library;

import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;

class AutoFocusListener implements AutoFocusCallback
{
	final CameraActivity activity;
	
	AutoFocusListener(final CameraActivity cameraActivity)
	{
		activity = cameraActivity; 
	}
	
	@Override
	public void onAutoFocus(boolean success, Camera camera)
	{}
}
