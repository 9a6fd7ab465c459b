/*
 * Reacts to the auto-apply checkbox. Only a change to checked logs an event and applies the patch
 * at once; unchecking does nothing here.
 */
package com.evrinex.library;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.evrinex.library.util.AnalyticsLogger;

class AutoApplyCheckListener implements OnCheckedChangeListener 
{
	final ConcealActivity activity;
	
	AutoApplyCheckListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		if(isChecked)
		{
			AnalyticsLogger.logFlurryEvent("auto apply");
			activity.applyPatch();
		}
	}
}
