/*
 * Logs the outcome of a like request as an analytics event carrying the liked object; it shows
 * nothing to the user.
 */
package com.evrinex.library.util;

import com.facebook.Request;
import com.facebook.Response;

class LikeCallback2 implements Request.Callback {

	final FacebookManager manager;
	private final String object;


	LikeCallback2(FacebookManager manager, String object) {
		this.manager = manager;
		this.object = object;
	}

	@Override
	public void onCompleted(Response response) {
		if (response.getError() != null) {
			AnalyticsLogger.logEventWithParam("facebook like", "facebook like failed", object);
		} else {
			AnalyticsLogger.logEventWithParam("facebook like", "facebook like success", object);
		}
	}

}
