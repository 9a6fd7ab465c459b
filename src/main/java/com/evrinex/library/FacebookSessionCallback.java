/*
 * Forwards each Facebook session status change to the full-screen activity's handler unchanged,
 * along with its session, its state and any exception.
 */
package com.evrinex.library;

import com.facebook.Session;
import com.facebook.SessionState;

class FacebookSessionCallback implements Session.StatusCallback
{
    final FullScreenActivity activity;
    FacebookSessionCallback(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Session session, SessionState state, Exception exception) {
        activity.onFacebookSessionStateChanged(session, state, exception);
    }
}
