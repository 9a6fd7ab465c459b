/*
 * Commits processedBitmap as the new sourceBitmap, both in the activity and in ConcealSession. It
 * then shows it, refreshes the view, clears both worker fields and dismisses the progress dialog.
 */
package com.evrinex.library;

import CyriLia.ConcealSession;

import com.evrinex.library.util.RemoteApi;

class ConcealSourceUpdateRunnable implements Runnable
{
	final ConcealActivity activity;

	ConcealSourceUpdateRunnable(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{						
		activity.sourceBitmap = activity.processedBitmap;
		
		ConcealSession.updateSrcImg(activity.processedBitmap);		
		
		activity.imageView.setBitmap(activity.processedBitmap);		

		//update view
		activity.updateView();
		activity.activeWorker = null;
		activity.pendingWorker = null;
		
		RemoteApi.getInstance().dismissProgressDialog();
	}
}
