/*
 * Click handler that logs a conceal-apply analytics event and then asks the owning ConcealActivity
 * to apply the current patch.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;

class ApplyClickListener implements OnClickListener
{
	final ConcealActivity activity;
	
	ApplyClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		AnalyticsLogger.logFlurryEvent("conceal apply");
		activity.applyPatch();  	
	}
}
