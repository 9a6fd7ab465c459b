/*
 * Hides the product tag button if it exists; INVISIBLE keeps its layout space.
 */
package com.evrinex.library;

import android.view.View;

class HideOverlayRunnable implements Runnable {

	final ToolActivity activity;

	HideOverlayRunnable(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.productTagButton != null) {
			activity.productTagButton.setVisibility(View.INVISIBLE);
		}
	}
}
