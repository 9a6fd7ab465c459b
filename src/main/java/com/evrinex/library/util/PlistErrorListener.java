package com.evrinex.library.util;

import com.evrinex.library.callback.TextCallback;

/**
 * Error handler for retried plist load, shows connection error to user and finishes
 */
class PlistErrorListener implements TextCallback {


	final PlistRetryListener out;


	PlistErrorListener(PlistRetryListener out){
		this.out = out;
	}

	/**
	 * Reached only after the fallback plist also failed; the splash ends with the connection
	 * error.
	 */
	@Override
	public void onText(String text) {

		//send analytics if apk could not reach servers: event, cat + plist loader with er: errorcode
		AnalyticsLogger.logDeviceEvent(new String[]{"Splash Quit Monitor", "No Connection", "After S3 retry (error). er: " + text});

		AppUtils.showNoConnectionAndFinish(AppState2.getCurrentActivity());

	}

}
