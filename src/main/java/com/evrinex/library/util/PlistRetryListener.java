package com.evrinex.library.util;

import com.evrinex.library.SplashScreenActivity;
import com.evrinex.library.callback.TextCallback;
import com.evrinex.library.comms.PlistLoader;

/**
 * Handles a failed plist load: retries once with the fallback url, else shows the connection error
 */
class PlistRetryListener implements TextCallback {


	final SplashLoader out;

	PlistRetryListener(SplashLoader out){
		this.out = out;
	}

	/**
	 * Only the first failure of a prod or staging plist is retried. Dev and preference plists, and
	 * a second failure, go straight to the connection error.
	 */
	@Override
	public void onText(String text) {

		// a reload after the network's return (NetworkStateBroadcastReceiver) stays offline, on the screen shown
		if (!(out.listener instanceof SplashScreenActivity)) return;

		//retry if the first plist failed
		if(out.useProdPlist && out.plistRetried == false){

			//now do not retry any further
			out.plistRetried = true;


			//if a fallback url is set, load it, else only show the error

			if(out.plistUrl != null){

				// The retry reports failure to PlistErrorListener, so a second failure never comes
				// back here.
				PlistLoader loader = new PlistLoader(out, AppState2.getCurrentActivity());	

				//retry failed, show connection error
				loader.setListener(new PlistErrorListener(this));

				loader.execute(new String[]{out.plistUrl});

			}
			else{

				//send analytics if apk could not reach servers: event, cat + plist loader with er: errorcode
				AnalyticsLogger.logDeviceEvent(new String[]{"Splash Quit Monitor", "No Connection", "No Retry. er: " + text});

				AppUtils.showNoConnectionAndFinish(AppState2.getCurrentActivity());


			}

		}
		else{

			//send analytics if apk could not reach servers: event, cat + plist loader with er: errorcode
			AnalyticsLogger.logDeviceEvent(new String[]{"Splash Quit Monitor", "No Connection", "After S3 retry. er: " + text});

			AppUtils.showNoConnectionAndFinish(AppState2.getCurrentActivity());

		}
	}

}
