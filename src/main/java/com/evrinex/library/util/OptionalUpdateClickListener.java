/*
 * OK button of the optional update dialog: dismisses it and opens the Play Store, yet still marks
 * the update check done and notifies the loader's listener.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class OptionalUpdateClickListener implements DialogInterface.OnClickListener {

	final SplashLoader out;

	OptionalUpdateClickListener(SplashLoader out){
		this.out = out;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		HomeStylerUtils.openPlayStore(AppState2.getCurrentActivity());                    
		SplashLoader.updateCheckDone = true;
		out.listener.onToggle(false);
	}

}
