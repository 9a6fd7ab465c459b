/*
 * Maps a sign-in error code string to a UI response: "16" means login failure, "21" and "161" open
 * the reset-password dialog with different messages, and any other code dismisses the progress
 * dialog and logs an error.
 */
package com.evrinex.library.util;

import com.evrinex.library.callback.TextCallback;

class SigninErrorListener implements TextCallback {
    final RemoteApi owner;

    SigninErrorListener(RemoteApi _owner) {
        this.owner = _owner;
    }

    @Override
    public void onText(String text) {
        if ("16".equals(text)) {
            RemoteApi.getInstance().dismissProgressDialog();

            // sign out but keep the user's e-mail
            if(AppState2.pendingAction == 6){
                try {
                    String userEmail = AppState.getUserDetails().getUserEmail();
                    HomeStylerUtils.signOut(AppState2.currentActivity);
                    AppState.getUserDetails().setUserEmail(userEmail);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            AppState2.currentActivity.runOnUiThread(new LoginFailedRunnable(this));
        } else if ("21".equals(text)) {
            // Here the posted runnable dismisses the progress dialog itself, unlike code 16, where
            // it is dismissed before posting.
            AppState2.currentActivity.runOnUiThread(new ForgotPasswordNotFoundRunnable(this));
        } else if ("161".equals(text)) {
            AppState2.currentActivity.runOnUiThread(new ForgotPasswordUnsignedRunnable(this));
        } else {
            owner.dismissProgressDialog();
            Logger.logError("getSigninRelatedOnErrorListener", "error_processing_request");
        }
	}
}
