/*
 * Resets the whole conceal session. It logs an analytics event, reports a user action, resets the
 * session, refreshes the transfer-mode buttons, clears the history and updates the view.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;

class ResetClickListener implements OnClickListener
{
	final ConcealActivity activity;

	ResetClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v)
	{
		AnalyticsLogger.logFlurryEvent("conceal reset");
		activity.onUserAction();
		activity.resetSession();
		activity.updateTransferModeButtons();
		activity.history.clear();
		activity.updateView();
	}
}
