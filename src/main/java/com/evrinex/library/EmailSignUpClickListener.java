/*
 * Validates the email sign-up form and, if it passes, starts account registration. Email and
 * password are trimmed and written back into their fields before the checks run. If both checks
 * pass, the user details are filled in, a progress dialog opens, analytics events are sent and
 * RemoteApi.registerAccount is called.
 */
package com.evrinex.library;

import android.util.Patterns;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.UserDetails;

class EmailSignUpClickListener implements View.OnClickListener {
    final SocialSignInActivity activity;

    EmailSignUpClickListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String email = activity.emailField.getText().toString().trim();
        String password = activity.passwordField.getText().toString().trim();
        activity.emailField.setText(email);
        activity.passwordField.setText(password);

        // Email format is checked first, so an invalid email together with a short password
        // reports only the email warning.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
            AppUtils.showToastResource(AppResources.StringResources.sign_in_warning, AppState2.getCurrentActivity(), false);
        else if (password.length() < 6) {
            AppUtils.showToast(activity.getString(AppResources.StringResources.error_at_least, 6), AppState2.getCurrentActivity(), null, false);
            // Only the password field is cleared; the email stays so the user can correct it.
            activity.passwordField.getText().clear();
        } else {

            // A fresh UserDetails replaces the stored one before the setters run, so no field from
            // an earlier attempt carries over.
            AppState.setUserDetails(new UserDetails());
            AppState.getUserDetails().setUserEmail(email);
            AppState.getUserDetails().setUserPassword(HomeStylerUtils.hashString("MD5", password));
            RemoteApi.getInstance().showProgressDialogWithMessage(AppState2.currentActivity, activity.getString(AppResources.StringResources.Processing_your_request));
            // The email pattern has already matched, so an at sign is present; for a.b@host the
            // first part, a.b, becomes the full name.
            String nameFromEmail[] = email.split("@");
            AppState.getUserDetails().setFullName(nameFromEmail[0]);
            // The flag is added only for the setProperties call and removed right after, so it
            // does not linger in the shared map.
            activity.analyticsProperties.put("Sign Up Email Submit", 1);
            AnalyticsLogger.setProperties(activity.analyticsProperties);
            activity.analyticsProperties.remove("Sign Up Email Submit");
            AnalyticsLogger.logMixPanelEvent("Sign Up Email Submit");
            RemoteApi.getInstance().registerAccount(AppState2.currentActivity);
        }
    }
}
