/*
 * Reports a failed screenshot with a toast and dismisses the shared progress dialog so the waiting
 * dialog does not stay on screen.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;

class ScreenshotErrorTask implements Runnable {
    final ToolActivity activity;

    ScreenshotErrorTask(ToolActivity toolActivity) {
        this.activity = toolActivity;
    }

    @Override
    public void run() {
        AppUtils.showToast(this.activity.getString(R.string.error_when_screenshot_failed), this.activity, null, false);
        RemoteApi.getInstance().dismissProgressDialog();
    }
}
