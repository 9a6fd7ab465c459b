/*
 * Redoes one step of image history. The current sourceBitmap is pushed onto the undo stack, and
 * the popped bitmap replaces it. The session, image view, view state and patch preview are then
 * updated. A null result from popRedo does nothing.
 */
package com.evrinex.library;

import CyriLia.ConcealSession;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

class RedoClickListener implements OnClickListener
{
	final ConcealActivity activity;

	RedoClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		Bitmap bitmap = (Bitmap) activity.history.popRedo();
		if (bitmap != null)
		{
			//add current bitmap to undo stack before redoing
			activity.history.pushUndo(activity.sourceBitmap);
			activity.sourceBitmap = bitmap; 

			ConcealSession.updateSrcImg(activity.sourceBitmap);	

			activity.imageView.setBitmap(activity.sourceBitmap);		

			//update view
			activity.updateView();

			activity.updatePatchPreview(null);
		}
	}
}
