/*
 * Applies the seek bar's value as brightness only when the user lifts their finger; while the bar
 * moves, changes are only recorded.
 */
package com.evrinex.library;

import android.widget.SeekBar;

class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final ToolActivity activity;

	/**
	 * Holds the latest progress and starts at 0, so a touch that never changes the bar applies 0.
	 */
	int progress;

	ZoomSeekBarListener(final ToolActivity activity) {
		this.activity = activity;
		this.progress = 0;
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		activity.applyBrightnessProgress(this.progress);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
		this.progress = progress;
	}
}
