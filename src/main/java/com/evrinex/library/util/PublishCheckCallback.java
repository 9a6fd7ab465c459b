/*
 * Once the session is open, shows the pending photo if publishing is allowed, and otherwise asks
 * for publish permission.
 */
package com.evrinex.library.util;

import com.facebook.Session;
import com.facebook.SessionState;

class PublishCheckCallback implements Session.StatusCallback {
	final FacebookManager manager;
	
	PublishCheckCallback(FacebookManager manager_)
	{
		manager = manager_;
	}
	
	@Override
	public void call(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			manager.checkPublishPermission(false);
		}
	}
	
	
}
