/*
 * On click, calls setupBrightness with 1.0 on the activity; nothing else changes.
 */
package com.evrinex.library;

import android.view.View;

class ResetZoomClickListener implements View.OnClickListener {

	final ToolActivity activity;

	ResetZoomClickListener(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		activity.setupBrightness(1.0f);
	}
}
