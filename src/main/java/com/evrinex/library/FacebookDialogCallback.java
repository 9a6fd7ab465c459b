/*
 * Receives the outcome of a Facebook dialog for the full-screen activity and only writes it to the
 * log. Errors are logged with the exception's text under the "Activity" tag, and completion is
 * logged as an info message; nothing on the activity changes.
 */
package com.evrinex.library;

import android.os.Bundle;

import com.evrinex.library.util.Logger;
import com.facebook.widget.FacebookDialog;

class FacebookDialogCallback implements FacebookDialog.Callback
{
    final FullScreenActivity activity;
    FacebookDialogCallback(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
    {
        Logger.logError("Activity", String.format("Error: %s", error.toString()));
    }

    @Override
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
    {
        Logger.logInfo("Activity", "Success!");
    }
}
