/*
 * Click handler that reports a user action to ConcealActivity and then hides both the top panel
 * and the tools panel.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

class HideOverlaysClickListener implements OnClickListener
{
	final ConcealActivity activity;
		
	HideOverlaysClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v)
	{ 
		activity.onUserAction();

		activity.setTopPanelVisible(false);
		activity.setToolsPanelVisible(false);		
	}
}
