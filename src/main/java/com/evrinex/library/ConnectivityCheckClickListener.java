/*
 * On click, checks for a network connection. When connected, it creates a FacebookManager for the
 * sign-in activity and stores it in a static AppState2 field; otherwise AppUtils handles the
 * no-connection case.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.FacebookManager;
import com.evrinex.library.util.HomeStylerUtils;

class ConnectivityCheckClickListener implements View.OnClickListener {
    final SocialSignInActivity activity;

    ConnectivityCheckClickListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (HomeStylerUtils.isNetworkConnected(activity.getBaseContext())) {
            // Any manager already held in the static field is replaced by this new one.
            AppState2.facebookManager = new FacebookManager(activity, 1);
        } else {
            AppUtils.handleNoConnection(activity.getBaseContext());
        }
    }
}
