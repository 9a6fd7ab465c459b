/*
 * Ends the conceal flow. It logs an analytics event, shows the default progress dialog, and
 * disables the done and cancel buttons and the image view so no further input arrives before
 * finishConceal is called.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.RemoteApi;

class DoneClickListener implements OnClickListener
{
	final ConcealActivity activity;
	
	DoneClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		AnalyticsLogger.logFlurryEvent("conceal done");
		RemoteApi.getInstance().showDefaultProgressDialog(activity);		
		activity.doneButton.setEnabled(false);
		activity.cancelButton.setEnabled(false);
		activity.imageView.setEnabled(false);
		activity.finishConceal();			
	}
}
