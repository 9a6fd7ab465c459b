package com.evrinex.library;

import android.widget.SeekBar;

/**
 * An event listener for the brightness change event.
 */
class BrightnessSeekListener implements SeekBar.OnSeekBarChangeListener {

	/** The current activity. */
	final BrightnessActivity activity;
	
	/** The brightness level. */
	int progress;
	
	/**
	 * An event listener on brightness level change.
	 * 
	 * @param parent
	 * The activity on which the brightness change event occurs.
	 */
	BrightnessSeekListener(final BrightnessActivity parent) {
		this.activity = parent;
		// Holds the last reported position. It is applied only when a touch ends, not on each
		// change.
		this.progress = 0;
	}
	
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		// Applies one level per drag. Position changes that do not come from a touch are stored
		// but wait for the next touch to end.
		BrightnessActivity.setBrightnessLevel(this.activity, this.progress);
	}
	
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		// nothing to do here
	}
	
	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		this.progress = progress;
	}
}
