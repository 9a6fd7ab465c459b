/*
 * Posted by SigninErrorListener for error code 16; shows the login_failed string as a toast on the
 * current activity without a follow-up runnable.
 */
package com.evrinex.library.util;

import com.evrinex.library.AppResources;

class LoginFailedRunnable implements Runnable {
    final SigninErrorListener owner;

    LoginFailedRunnable(SigninErrorListener _owner) {
        this.owner = _owner;
    }

    @Override
    public void run() {
        AppUtils.showToast(AppState2.currentActivity.getString(AppResources.StringResources.login_failed), AppState2.currentActivity, null, false);
    }
}
