/*
 * Ends the analysis on click. It first removes the overlay's touch listener, so the overlay takes
 * no more touches.
 */
package com.evrinex.library;

import android.view.View;

class AnalyzeCloseClickListener implements View.OnClickListener {

	final AnalyzeActivity activity;

	AnalyzeCloseClickListener(final AnalyzeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View view) {
		activity.overlay.setOnTouchListener(null);
		activity.finishAnalysis();
	}
}
