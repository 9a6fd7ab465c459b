/*
 * Opens the privacy policy page, taken from general.privacyLink in the config JSON, in the in-app
 * browser when online and logs a Flurry event; offline, only a no-connection message appears.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;

class PrivacyPolicyClickListener implements View.OnClickListener {


    private final Activity activity;

    final SettingsDialog dialog;

    PrivacyPolicyClickListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        if (AppState.isOnline()) {
            // The browser opens before the event is logged; a missing general or privacyLink
            // member makes the chained lookup fail on null.
            dialog.openBrowser(this.activity, AppState2.getConfigJson().get("general").getAsJsonObject().get("privacyLink").getAsString());
            AnalyticsLogger.logFlurryEvent("read policy");
        } else {
            AppUtils.showNoConnectionMessage(this.activity);
        }
    }

}
