/*
 * Clears the app's stored data when the settings dialog's clear button is tapped, then closes the
 * dialog.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;

class ClearCacheClickListener implements View.OnClickListener {

    private final Activity activity;

    final SettingsDialog dialog;

    ClearCacheClickListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The event is logged before the data is cleared, and the dialog is dismissed only after
        // clearAppData returns.
        AnalyticsLogger.logFlurryEvent("clear cache");
        HomeStylerUtils.clearAppData(this.activity);
        dialog.dismiss();
    }

}
