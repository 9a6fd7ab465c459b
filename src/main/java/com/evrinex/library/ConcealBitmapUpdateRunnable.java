/*
 * Shows the latest processed bitmap. If a pendingWorker is queued, it becomes activeWorker and is
 * started; otherwise activeWorker is cleared. pendingWorker is cleared either way.
 */
package com.evrinex.library;

class ConcealBitmapUpdateRunnable implements Runnable
{
	final ConcealActivity activity;
	
	ConcealBitmapUpdateRunnable(final ConcealActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{						
		activity.imageView.setBitmap(activity.processedBitmap);
		if (activity.pendingWorker != null) {
			activity.activeWorker  = activity.pendingWorker;
			activity.activeWorker.start();
		} else {
			activity.activeWorker  = null;
		}
		
		activity.pendingWorker  = null;
	}
}
