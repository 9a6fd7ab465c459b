/*
 * Opens a user's profile from a link, except when the activity's origin is either "profile home
 * mobile designs" or "my home mobile designs"; in those cases the tap only marks the activity as
 * leaving.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

class ProfileLinkClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    private final String profileId;

    ProfileLinkClickListener(FullScreenActivity activity, String profileId)
    {
        this.activity = activity;
        this.profileId = profileId;
    }

    @Override
    public void onClick(View v)
    {
        // The flag is set before the origin check, so it changes in every case.
        activity.leavingScreen = true;
        if (!"profile home mobile designs".equals(activity.origin)
                && !"my home mobile designs".equals(activity.origin))
        {
            AnalyticsLogger.logFlurryEvent("open profile-FS-Link");
            FullScreenActivity.openProfile(activity, profileId, false);
        }
    }
}
