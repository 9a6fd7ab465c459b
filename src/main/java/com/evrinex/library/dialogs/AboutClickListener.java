/*
 * Opens the about page in the in-app browser when the settings dialog's about button is tapped and
 * the device is online, then logs a Flurry event; offline, it only shows a no-connection message.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;

class AboutClickListener implements  View.OnClickListener {

    private final Activity activity;
    final SettingsDialog dialog;

    AboutClickListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }


    @Override
    public void onClick(final View v) {
        if (AppState.isOnline()) {
            // The URL is general.aboutLink in the config JSON; if either member is absent, Gson's
            // get returns null and the chained call fails.
            dialog.openBrowser(this.activity, AppState2.getConfigJson().get("general").getAsJsonObject().get("aboutLink").getAsString());
            AnalyticsLogger.logFlurryEvent("read about");
        } else {
            AppUtils.showNoConnectionMessage(this.activity);
        }
    }

}
