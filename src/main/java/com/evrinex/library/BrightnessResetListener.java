package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

/**
 * A click listener for the brightness reset button.
 */
class BrightnessResetListener implements View.OnClickListener {

	/** The current activity. */
	final BrightnessActivity activity;
	
	/**
	 * An click listener for the brightness reset click event.
	 * 
	 * @param parent
	 * The activity on which the click occurred.
	 */
	BrightnessResetListener(final BrightnessActivity parent) {
		this.activity = parent;
	}

	@Override
	public void onClick(final View v) {
		// Sets the level back to 1.0f. Nothing is saved here; only the done button saves.
		AnalyticsLogger.logFlurryEvent("brightness reset");
		BrightnessActivity.setBrightness(activity, 1.0f);
	}
}
