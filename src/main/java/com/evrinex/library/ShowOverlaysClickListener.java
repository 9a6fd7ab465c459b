/*
 * Click handler that makes both the top panel and the tools panel visible; unlike the hide
 * handler, it reports no user action.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

class ShowOverlaysClickListener implements OnClickListener
{
	final ConcealActivity activity;
	
	ShowOverlaysClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{
		activity.setTopPanelVisible(true);
		activity.setToolsPanelVisible(true);	
	}
}
