/*
 * Hides the lift button if it exists; INVISIBLE keeps its layout space.
 */
package com.evrinex.library;

import android.view.View;

class HideLiftRunnable implements Runnable {

	final ToolActivity activity;

	HideLiftRunnable(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.liftButton != null) {
			activity.liftButton.setVisibility(View.INVISIBLE);
		}
	}
}
