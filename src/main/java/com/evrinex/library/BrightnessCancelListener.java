package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

/**
 * An event listener for cancel brightness operation.
 */
class BrightnessCancelListener implements View.OnClickListener {
	
	/** The activity on which the click occurred. */
	final BrightnessActivity activity;
	
	/**
	 * Event listener for the brightness cancel click event.
	 * 
	 * @param parent
	 * The activity on which the click occurred.
	 */
	BrightnessCancelListener(final BrightnessActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(final View v) {
		// Logs the event, then finishes without calling saveBrightness, so the new level is not
		// saved.
		AnalyticsLogger.logFlurryEvent("brightness cancel");
		this.activity.finish();
	}
}
