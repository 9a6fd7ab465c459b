/*
 * Undoes one step of image history. The current sourceBitmap is pushed onto the redo stack, and
 * the popped bitmap replaces it. The conceal session, image view, view state and patch preview are
 * then updated. A null result from popUndo leaves everything as it is.
 */
package com.evrinex.library;

import CyriLia.ConcealSession;

import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;

class UndoClickListener implements OnClickListener
{
	final ConcealActivity activity;

	UndoClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Bitmap bitmap = (Bitmap) activity.history.popUndo();
		if (bitmap != null) {
			//add current bitmap to redo stack before undoing
			activity.history.pushRedo(activity.sourceBitmap);
			activity.sourceBitmap =  bitmap; 
			
			ConcealSession.updateSrcImg(activity.sourceBitmap);	
			
			activity.imageView.setBitmap(activity.sourceBitmap);		

			//update view
			activity.updateView();
			
			activity.updatePatchPreview(null);
			
		}
	}
}
