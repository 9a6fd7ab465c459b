/*
 * Submits the sign-in form by clicking the submit button when the keyboard's Done action fires on
 * the password field.
 */
package com.evrinex.library;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.evrinex.library.util.AppUtils;

class PasswordEditorActionListener implements TextView.OnEditorActionListener {
    final SocialSignInActivity activity;

    PasswordEditorActionListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                activity.submitButton.performClick();
            } catch (Exception e) {
                AppUtils.printException(activity, e);
                // Returns false only when the click threw, which lets the system run its default
                // action; every other case, Done or not, reports the action as handled.
                return false;
            }
        }

        return true;
    }
}
