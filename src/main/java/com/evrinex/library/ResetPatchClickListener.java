/*
 * Click handler that reports a user action to ConcealActivity and then calls its resetPatch
 * method.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

class ResetPatchClickListener implements OnClickListener
{
	final ConcealActivity activity;

	ResetPatchClickListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.onUserAction();

		activity.resetPatch();
	}
}
