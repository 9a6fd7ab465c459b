/*
 * Click handler that reports a user action to ConcealActivity and then calls its refresh method.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

class RefreshClickListener implements OnClickListener
{
	final ConcealActivity activity;

	RefreshClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onUserAction();
		
		activity.refresh();
	}
}
