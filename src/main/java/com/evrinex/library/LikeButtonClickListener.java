/*
 * Handles a like tap in three cases. Offline, it shows a no-connection message and stops. Signed
 * out, it starts social sign-in with request code 3 and logs the dialog view tagged "like" plus
 * the content type. Signed in, it toggles the like on the activity.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;

class LikeButtonClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    LikeButtonClickListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if(!AppState.isOnline())
        {
            AppUtils.showNoConnectionMessage(activity);
            return;
        }

        if(!HomeStylerUtils.isUserLoggedIn())
        {
            RemoteApi.getInstance().startSocialSignIn(activity, 3);
            AnalyticsLogger.logMixPanelEvent("View Sign in Dialog", new String[]{"Load Origin", "like" + activity.contentType});
        }
        else
        {
            activity.toggleLike();
        }
    }
}
