package com.evrinex.library.util;

import com.evrinex.library.callback.TextCallback;

/**
 * Error handler for version check so it continues if call fails
 */
class PlistFailListener implements TextCallback {

	final SplashLoader out;


	PlistFailListener(SplashLoader out){
		this.out = out;
	}

	/**
	 * A failed version check is treated as done, so startup continues without an update prompt.
	 */
	@Override
	public void onText(String text) {
		//service failure just causes ignore of service response, getting into app anyway
		SplashLoader.updateCheckDone = true;

		out.listener.onToggle(false);
	}

}
