/*
 * Starts the autosave cycle with a timer that runs for timer_cycle_sec seconds (default 30) and
 * ticks every second; for example, 30 seconds gives 30000 ms.
 */
package com.evrinex.library;

import com.evrinex.library.util.HomeStylerUtils;

class StartAutosaveRunnable implements Runnable {

	final ToolActivity activity;

	StartAutosaveRunnable(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		final int duration = HomeStylerUtils.getConfigInt("autosave", "timer_cycle_sec", 30);
		activity.autoSaveTimer = new AutosaveTimer(this, duration * 1000, 1000);
		activity.autoSaveTimer.start();
	}
}
