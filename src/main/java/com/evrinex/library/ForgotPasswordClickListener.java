/*
 * Opens the reset password dialog, filled in advance with the trimmed text of the sign-in email
 * field.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.dialogs.ResetPasswordDialog;

class ForgotPasswordClickListener implements View.OnClickListener {
    final SocialSignInActivity activity;

    ForgotPasswordClickListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Falls back to an empty string when the field or its text is null, so the dialog always
        // receives a non-null email.
        String currentEmail = "";
        if (activity.emailField != null && activity.emailField.getText() != null)
            currentEmail = activity.emailField.getText().toString().trim();
        new ResetPasswordDialog(activity, currentEmail).show();
    }
}
