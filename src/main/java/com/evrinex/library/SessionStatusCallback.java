/*
 * Passes every login session status change, with its session, state and exception, unchanged to
 * DesignsStreamActivity.onSessionStateChanged.
 */
package com.evrinex.library;

import com.facebook.Session;
import com.facebook.SessionState;

class SessionStatusCallback implements Session.StatusCallback
{
	final DesignsStreamActivity activity;
	
	SessionStatusCallback(final DesignsStreamActivity act)
	{
		this.activity = act;
	}
	
	@Override
	public void call(Session session, SessionState state, Exception exception)
	{
		activity.onSessionStateChanged(session, state, exception);
	}
}
