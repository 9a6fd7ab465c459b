/*
 * Receives the result of a Facebook share dialog and only logs it: an error is logged with the
 * exception's text under the "Activity" tag, and completion with a success message.
 */
package com.evrinex.library;

import android.os.Bundle;

import com.evrinex.library.util.Logger;
import com.facebook.widget.FacebookDialog;

class FacebookShareCallback implements FacebookDialog.Callback
{
    final DesignsStreamActivity activity;

    FacebookShareCallback(DesignsStreamActivity activityArg)
    {
        activity = activityArg;
    }

    @Override
    public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data)
    {
        // toString on the exception gives its class name followed by its message, if any.
        Logger.logError("Activity", String.format("Error: %s", error.toString()));
    }

    @Override
    public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data)
    {
        Logger.logInfo("Activity", "Success!");
    }

}
