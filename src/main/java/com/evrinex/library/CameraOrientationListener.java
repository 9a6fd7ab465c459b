/*
 * Maps raw device orientation angles in degrees to one of four Orientation values on the
 * CameraActivity, based on whether the screen is portrait or landscape. Each callback first saves
 * the old value into previousOrientation. It then either shows the side layout, which hides the
 * capture button and overlay, or shows the preview layout, which shows the capture button, and
 * updates previewLayoutShown to match. When the value changes and the API level is 11 or higher,
 * the capture button is rotated to match.
 */
package com.evrinex.library;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.RelativeLayout;

import com.evrinex.library.CameraActivity.Orientation;

class CameraOrientationListener extends OrientationEventListener
{
	final CameraActivity activity;
	private final RelativeLayout layout;
		
	CameraOrientationListener(final CameraActivity cameraActivity, Context context, int rate, final RelativeLayout sideLayout)
	{
		super(context, rate);
		activity = cameraActivity;
		layout = sideLayout;		 
	}
	
	@Override
	public void onOrientationChanged(final int orientation) 
	{
		activity.previousOrientation = activity.currentOrientation;
		
		// In portrait, angles from 45 to 314 split into three bands, and everything else, near 0,
		// counts as normal portrait. For example, 270 gives LANDSCAPE_NORMAL and 180 gives
		// PORTRAIT_REVERSED.
		if (activity.screenOrientation == Configuration.ORIENTATION_PORTRAIT)
		{
			if ((orientation < 315) && (orientation >= 45))
			{
				if ((orientation < 315) && (orientation >= 225))
				{
					showPreviewLayout();
					activity.currentOrientation = Orientation.LANDSCAPE_NORMAL;
				}
				else if ((orientation < 225) && (orientation >= 135))
				{	
					showSideLayout();
					activity.currentOrientation = Orientation.PORTRAIT_REVERSED;
				}
				else if ((orientation < 135) && (orientation > 45))
				{	
					showSideLayout();
					activity.currentOrientation = Orientation.LANDSCAPE_REVERSED;
				}
			}
			else
			{
				// also reached for ORIENTATION_UNKNOWN
				if (!activity.sideLayoutSuppressed)
				{
					showSideLayout();
				}

				activity.currentOrientation = Orientation.PORTRAIT_NORMAL;
			}
		}
		else if (activity.screenOrientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			// In landscape the bands shift by a quarter turn. 225 to 314 is reversed portrait, 135
			// to 224 is reversed landscape, 46 to 134 is normal portrait, and the rest is normal
			// landscape.
			if ((orientation < 315) && (orientation >= 45))
			{
				if ((orientation < 315) && (orientation >= 225))
				{
					showSideLayout();
					activity.currentOrientation = Orientation.PORTRAIT_REVERSED;
				}
				else if ((orientation < 225) && (orientation >= 135))
				{
					showSideLayout();
					activity.currentOrientation = Orientation.LANDSCAPE_REVERSED;
				}
				else if ((orientation < 135) && (orientation > 45))
				{
					// sideLayoutSuppressed keeps the side layout from being shown for normal
					// portrait, but the orientation value is still set.
					if (!activity.sideLayoutSuppressed)
					{
						showSideLayout();
					}

					activity.currentOrientation = Orientation.PORTRAIT_NORMAL;
				}
			}
			else
			{
				showPreviewLayout();
				activity.currentOrientation = Orientation.LANDSCAPE_NORMAL;
			}
		}

		if (Build.VERSION.SDK_INT >= 11) 
		{
			if (activity.previousOrientation != activity.currentOrientation)
			{
				switch(activity.currentOrientation)
				{
					case PORTRAIT_NORMAL:
						activity.captureButton.setRotation(270);
						break;
					case PORTRAIT_REVERSED:
						activity.captureButton.setRotation(90);
						break;
					case LANDSCAPE_NORMAL:
						activity.captureButton.setRotation(0);
						break;
					case LANDSCAPE_REVERSED:
						activity.captureButton.setRotation(180);
						break;
				}			
			}
		}
	}
	
	private void showSideLayout()
	{
		layout.setVisibility(View.VISIBLE);
    	activity.captureButton.setVisibility(View.GONE);
		activity.overlayView.setVisibility(View.GONE);
		activity.previewLayoutShown = false;		

	}

	private void showPreviewLayout()
	{
		layout.setVisibility(View.GONE);
    	activity.captureButton.setVisibility(View.VISIBLE);
		activity.overlayView.setVisibility(View.GONE);
		activity.previewLayoutShown = true;			
	}
		
}
