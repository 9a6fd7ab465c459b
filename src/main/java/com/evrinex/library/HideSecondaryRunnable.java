/*
 * Hides the ungroup button if it exists; INVISIBLE keeps its layout space.
 */
package com.evrinex.library;

import android.view.View;

class HideSecondaryRunnable implements Runnable {

	final ToolActivity activity;

	HideSecondaryRunnable(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.ungroupButton != null) {
			activity.ungroupButton.setVisibility(View.INVISIBLE);
		}
	}
}
