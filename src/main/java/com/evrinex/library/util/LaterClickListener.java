/*
 * Negative button of the optional update dialog: dismisses it, marks the update check done and
 * notifies the loader's listener.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class LaterClickListener implements DialogInterface.OnClickListener {

	final SplashLoader out;

	LaterClickListener(SplashLoader out){
		this.out = out;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

		SplashLoader.updateCheckDone = true;
		out.listener.onToggle(false);
	}

}
