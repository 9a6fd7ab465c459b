/*
 * Shows the user-not-found message as a toast on the current activity with a SplashDelayThread
 * built around this runnable, then dismisses the RemoteApi singleton's progress dialog.
 */
package com.evrinex.library.util;

import com.evrinex.library.AppResources;

class ForgotPasswordRunnable implements Runnable {
    final RemoteApi owner;

    ForgotPasswordRunnable(RemoteApi _owner) {
        this.owner = _owner;
    }

    @Override
    public void run() {
        AppUtils.showToast(AppState2.currentActivity.getString(AppResources.StringResources.forgot_password_user_not_found), AppState2.currentActivity, new SplashDelayThread(this), false);
        RemoteApi.getInstance().dismissProgressDialog();
    }
}
