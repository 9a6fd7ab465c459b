/*
 * Defers delivering one fixed message: run() passes the text captured at construction to the
 * listener's onText().
 */
package com.evrinex.library.util;

import com.evrinex.library.callback.TextCallback;

class CallbackRunnable implements Runnable {

	private final TextCallback listener;
    private final String message;

    CallbackRunnable(final TextCallback listener, final String message) {
		this.listener = listener;
		this.message = message;
	}

    @Override
	public void run() {
		listener.onText(message);
	}
}
