package com.evrinex.library.util;

/**
 * Marks the owning TimeoutThread as finished.
 *
 */
class FinishSignalThread extends Thread {

	final TimeoutThread owner;

	FinishSignalThread(TimeoutThread pOwner) {
		this.owner = pOwner;
	}

	@Override
	public void run() {

		// Sets the owner's flag as soon as this thread starts.
		owner.finished = true;
	}
}
