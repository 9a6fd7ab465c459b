package com.evrinex.library;

import android.os.CountDownTimer;

import com.evrinex.library.util.Logger;

/**
 * A repeating countdown: each finish restarts the same timer, so it runs until it is stopped
 * elsewhere.
 */
class AutosaveTimer extends CountDownTimer {

	final StartAutosaveRunnable parent;

	AutosaveTimer(final StartAutosaveRunnable parent, final long millisInFuture, final long countDownInterval) {
		super(millisInFuture, countDownInterval);

		this.parent = parent;
	}

	@Override
	public void onTick(final long millisUntilFinished) {
		Logger.logDebug("AUTODESK", "Tick!!!!!!!");
	}

	@Override
	public void onFinish() {
		// A dirty state asks the renderer for an autosave on its next frame. The timer restarts
		// whether or not anything changed.
		if (parent.activity.dirty) {
			parent.activity.renderer.pendingCapture = true;
		}

		parent.activity.autoSaveTimer.start();
	}
}
