package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

/**
 * An event listener for brightness done click event.
 */
class BrightnessDoneListener implements View.OnClickListener {

	/** The brightness activity. */
	final BrightnessActivity activity;
	
	/**
	 * An event listener for the brightness done click event.
	 * 
	 * @param parent
	 * The activity on which the click event occurs.
	 */
	BrightnessDoneListener(final BrightnessActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(final View v) {
		AnalyticsLogger.logFlurryEvent("brightness done");
		// All three buttons are disabled before saving, so a second save, a reset or a cancel
		// cannot start while it runs.
		this.activity.doneButton.setEnabled(false);
		this.activity.resetButton.setEnabled(false);
		this.activity.cancelButton.setEnabled(false);
		this.activity.saveBrightness();
	}
}
