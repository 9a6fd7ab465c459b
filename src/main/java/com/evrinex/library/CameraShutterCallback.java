package com.evrinex.library;

import android.hardware.Camera;

/**
 * A shutter callback for the camera activity that does nothing on shutter.
 */
class CameraShutterCallback implements Camera.ShutterCallback {
	
	/** The camera activity. */
	final CameraActivity activity;
	
	/**
	 * A callback for camera shutter events.
	 * 
	 * @param parent
	 * The camera activity.
	 */
	CameraShutterCallback(final CameraActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onShutter() {
	}
}
