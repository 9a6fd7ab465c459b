/*
 * Runnable that asks the RemoteApi singleton to show its default progress dialog for the activity
 * given at construction.
 */
package com.evrinex.library.util;

import android.app.Activity;

class ActivityRunnable implements Runnable {
	final RemoteApi owner;
	private final Activity associatedActivity;

	ActivityRunnable(RemoteApi _owner, Activity activity) {
		owner = _owner;
		associatedActivity = activity;
	}

	@Override
	public void run() {
		RemoteApi.getInstance().showDefaultProgressDialog(associatedActivity);
	}
}
