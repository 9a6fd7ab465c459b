/*
 * OK button of the mandatory update dialog: opens the Play Store, then finishes or flags the
 * current activity.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

import com.evrinex.library.SplashScreenActivity;

class MandatoryUpdateClickListener implements DialogInterface.OnClickListener {

	final SplashLoader out;

	MandatoryUpdateClickListener(SplashLoader out){
		this.out = out;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HomeStylerUtils.openPlayStore(AppState2.getCurrentActivity());
		dialog.dismiss();

		// Only a splash screen is finished; other activities get result code 991, and
		// updateCheckDone is not set.
		if(AppState2.getCurrentActivity() instanceof SplashScreenActivity){
			AppState2.getCurrentActivity().finish();
		}else{
			AppState2.getCurrentActivity().setResult(991);
		}

	}

}
