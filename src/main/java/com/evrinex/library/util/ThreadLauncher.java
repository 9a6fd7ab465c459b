/*
 * Starts a TimeoutThread for the handler and retry limit, returning at once.
 */
package com.evrinex.library.util;

import android.os.Handler;

public class ThreadLauncher {
	public static void startWorkerThread(Handler h_, int retryLimit_) {
		TimeoutThread tt = new TimeoutThread(h_, retryLimit_);
		tt.start();
	}
}
