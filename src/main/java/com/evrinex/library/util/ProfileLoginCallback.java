/*
 * Once the session is open, logs in to the backend with its access token through the manager's
 * activity.
 */
package com.evrinex.library.util;

import com.facebook.Session;
import com.facebook.SessionState;

class ProfileLoginCallback implements Session.StatusCallback {
	final FacebookManager manager;
	
	ProfileLoginCallback(FacebookManager manager_)
	{
		manager = manager_;
	}
	
	@Override
	public void call(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			manager.loginWithFacebookToken(manager.activity);
		}
	}
	
	
}
