/*
 * Once the session is open, likes the URL held in AppState2.shareUrl if publish_actions is
 * granted, and otherwise asks for it.
 */
package com.evrinex.library.util;

import com.facebook.Session;
import com.facebook.SessionState;

class PublishNoPromptCallback implements Session.StatusCallback {
	final FacebookManager manager;
	
	PublishNoPromptCallback(FacebookManager manager_)
	{
		manager = manager_;
	}
	
	@Override
	public void call(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			manager.checkPublishPermissionAndPost(false);
		}
	}
	
	
}
