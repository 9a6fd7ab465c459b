/*
 * Logs an analytics event, shows the activity's loading indicator, and then asks the fragment to
 * request a location; the indicator is shown before the request starts.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

class LocationClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    LocationClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        AnalyticsLogger.logFlurryEvent("Location clicked");
        this.owner.activity.showLoading();
        this.owner.requestLocation();
    }
}
