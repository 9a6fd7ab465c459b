/*
 * Handles the newsletter checkbox. When online, it logs the change, stores it under "settings
 * newsletters" and passes the choice, the settings dialog and the activity to
 * RemoteApi.acceptTerms; when offline, it only shows a no-connection message and writes nothing.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;

class NewsletterCheckedListener implements  CompoundButton.OnCheckedChangeListener {

    private final Activity activity;
    final SettingsDialog dialog;

    NewsletterCheckedListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        if (AppState.isOnline()) {
            SharedPreferences.Editor edit = HomeStylerUtils.getPreferences(this.activity).edit();
            if (isChecked) {
                AnalyticsLogger.logFlurryEvent("settings newsletter on");

                edit.putBoolean("settings newsletters", true);

            } else {
                AnalyticsLogger.logFlurryEvent("settings newsletter off");
                edit.putBoolean("settings newsletters", false);
            }
            // apply runs once acceptTerms returns and does not depend on any outcome of that call;
            // it then persists the value asynchronously.
            RemoteApi.getInstance().acceptTerms(dialog, activity, isChecked);
            edit.apply();
        } else {
            AppUtils.showNoConnectionMessage(this.activity);
        }
    }
}
