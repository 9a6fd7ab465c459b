/*
 * Click handler for the cancel button that logs a conceal-cancel analytics event and closes
 * ConcealActivity with finish().
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;

class CancelClickListener implements OnClickListener
{
	final ConcealActivity activity;
	
	CancelClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		AnalyticsLogger.logFlurryEvent("conceal cancel");
		activity.finish();
	}
}
