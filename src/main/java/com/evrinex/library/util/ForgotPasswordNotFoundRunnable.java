/*
 * Posted to the UI thread by SigninErrorListener for error code 21: dismisses the owner
 * RemoteApi's progress dialog, opens a new ResetPasswordDialog, then toasts the user-not-found
 * message.
 */
package com.evrinex.library.util;

import com.evrinex.library.AppResources;
import com.evrinex.library.dialogs.ResetPasswordDialog;

class ForgotPasswordNotFoundRunnable implements Runnable {
	
	final SigninErrorListener owner;
	
	ForgotPasswordNotFoundRunnable(SigninErrorListener _owner) {
		this.owner = _owner;
	}

    @Override
    public void run() {
        // Any exception here is printed and swallowed, and the remaining steps are skipped.
        try {
            owner.owner.dismissProgressDialog();
            new ResetPasswordDialog(AppState2.currentActivity, null).show();
            AppUtils.showToastResource(AppResources.StringResources.forgot_password_user_not_found, AppState2.currentActivity, false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
	
}
