/*
 * Positive-button handler for the sign-out confirmation. It signs the activity out when online,
 * otherwise shows the no-connection message, and closes the dialog in both cases.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.DialogInterface;

class LogoutClickListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	LogoutClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Connectivity is checked on the click, not when the dialog was opened.
		if (AppState.isOnline())
			NavigationHelper.signOut(activity);
		else
			AppUtils.showNoConnectionMessage(activity);
		dialog.dismiss();
	}
}
