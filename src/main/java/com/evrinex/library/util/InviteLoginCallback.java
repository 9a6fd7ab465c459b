/*
 * Starts the friend lookup when the session reaches an open state. Other states are ignored, and
 * the exception is not examined.
 */
package com.evrinex.library.util;

import com.facebook.Session;
import com.facebook.SessionState;

class InviteLoginCallback implements Session.StatusCallback {

	final FacebookManager manager;


	InviteLoginCallback(FacebookManager manager_) {
		manager = manager_;
	}

	@Override
	public void call(Session session, SessionState state, Exception exception) {
		if (state.isOpened()) {
			manager
					.findFacebookFriends(manager.activity);
		}
	}

}
