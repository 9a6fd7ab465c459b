/*
 * Handles the my-home button: online users who are logged in and have a user id get their home
 * opened and the button marked selected, other online users get the sign-in screen, and offline
 * users get the no-connection message.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;

class HomeClickListener implements OnClickListener {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    HomeClickListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(View v) {

        AnalyticsLogger.logFlurryEvent("my home home click");
        // The final else pairs with this outer isOnline check, because the inner if already has
        // its own else.
        if (AppState.isOnline())
            if (HomeStylerUtils.isUserLoggedIn()
                    && AppState.getUserDetails()
                    .getUserId() != null)


            {
                activity.openMyHome();
                activity.myHomeButton
                        .setSelected(true);
            } else
                try {
                    activity.openSignIn();
                } catch (Exception e) {
                    AppUtils.printException(activity, e);
                }
        else
            AppUtils.showNoConnectionMessage(activity);

    }
    //endregion
}
