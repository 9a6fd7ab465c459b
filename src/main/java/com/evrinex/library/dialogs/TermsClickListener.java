/*
 * Opens the terms page, taken from general.termslink in the config JSON, in the in-app browser
 * when online and logs a Flurry event; offline, it only shows a no-connection message.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;

class TermsClickListener implements View.OnClickListener {


    private final Activity activity;

    final SettingsDialog dialog;

    TermsClickListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AppState.isOnline()) {
            // The browser starts before the event is logged; a missing general or termslink member
            // makes the chained lookup fail on null.
            dialog.openBrowser(this.activity, AppState2.getConfigJson().get("general").getAsJsonObject().get("termslink").getAsString());
            AnalyticsLogger.logFlurryEvent("read terms");
        } else {
            AppUtils.showNoConnectionMessage(this.activity);
        }
    }

}
