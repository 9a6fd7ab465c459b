/*
 * Runnable that shows the login_failed string as a toast on AppState2.currentActivity, passing
 * null and false to showToast.
 */
package com.evrinex.library.util;

import com.evrinex.library.AppResources;

class ApiLoginFailedRunnable implements Runnable {
    final RemoteApi owner;

    ApiLoginFailedRunnable(RemoteApi _owner) {
        this.owner = _owner;
    }

    @Override
    public void run() {
        AppUtils.showToast(AppState2.currentActivity.getString(AppResources.StringResources.login_failed), AppState2.currentActivity, null, false);
    }
}
