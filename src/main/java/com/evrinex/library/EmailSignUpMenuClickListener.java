/*
 * Logs the sign-in menu tap to Flurry and a Sign Up Email event to Mixpanel, then shows the
 * sign-up form.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

class EmailSignUpMenuClickListener implements View.OnClickListener {
    final SocialSignInActivity activity;

    EmailSignUpMenuClickListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logFlurryEvent("sign in menu");
        // The flag is put, pushed with setProperties, then removed, so it goes only with this
        // event's properties.
        activity.analyticsProperties.put("Sign Up Email", 1);
        AnalyticsLogger.setProperties(activity.analyticsProperties);
        activity.analyticsProperties.remove("Sign Up Email");
        AnalyticsLogger.logMixPanelEvent("Sign Up Email");
        activity.showSignUpForm();
    }
}
