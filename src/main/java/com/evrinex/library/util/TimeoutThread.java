package com.evrinex.library.util;

import android.os.Handler;

/**
 * Signals a fail if finished hasnt been set to true while the timer hasn't expired.
 *
 */
class TimeoutThread extends Thread {

	/**
	 * Written by FinishSignalThread and read by run(); once true, the loop stops and the finally
	 * block reports success.
	 */
	volatile boolean finished = false;

	private final Handler handler;

	private final int timeout;

	TimeoutThread(Handler pHandler, int pTimeout) {
		this.handler = pHandler;
		this.timeout = pTimeout;
	}

	@Override
	public void run() {

		FinishSignalThread finishSignalThread = new FinishSignalThread(this);

		finishSignalThread.start();

		int wait = 0;

		try {

			// Polls every 100 ms. A timeout of 250 gives up after three ticks (300 ms), because
			// wait grows only after ticks that ended unfinished.
			while (!finished && wait < timeout) {

				sleep(100);

				if (!finished) {

					wait += 100;
				}
			}
		} catch (InterruptedException e) {

			// the result is reported by the finally block
			return;
		} finally {

			// What 0 means: timed out or interrupted while unfinished. What 1 means: finished.
			if (!finished) {
				handler.sendEmptyMessage(0);
			} else {

				handler.sendEmptyMessage(1);
			}
		}
	}
}
