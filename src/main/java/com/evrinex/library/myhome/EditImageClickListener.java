/*
 * Records an analytics event for a tap on the profile image edit control, then asks the shared
 * helper to start picking an image for the owning fragment's activity.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;

class EditImageClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    EditImageClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        AnalyticsLogger.logFlurryEvent("user profile edit image click");
        HomeStylerUtils.pickImage(this.owner.activity);
    }
}
