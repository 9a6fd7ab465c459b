package com.evrinex.library;

import android.hardware.Camera;

/**
 * A picture callback for the camera activity that ignores the captured data.
 */
class CameraPictureCallback2 implements Camera.PictureCallback {
	
	/** The camera activity. */
	final CameraActivity activity;
	
	/**
	 * A picture callback for the camera activity.
	 * 
	 * @param parent
	 * The camera activity.
	 */
	CameraPictureCallback2(final CameraActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onPictureTaken(final byte[] data, final Camera camera) {
	}
}
