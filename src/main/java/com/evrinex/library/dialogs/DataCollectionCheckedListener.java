/*
 * Reacts to the settings dialog's data-collection checkbox. SettingsDialog sets that box from
 * AppState2.analyticsEnabled before attaching this listener, so only changes the user makes reach
 * it.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.google.analytics.tracking.android.GoogleAnalytics;

/**
 * Keeps three things in step with the data-collection box: AppState2.analyticsEnabled, the
 * GoogleAnalytics instance setting, and the "analytics" preference.
 */
class DataCollectionCheckedListener implements  CompoundButton.OnCheckedChangeListener {

    private final Activity activity;
    final SettingsDialog dialog;

    DataCollectionCheckedListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if(isChecked) {
            AppState2.analyticsEnabled = true;
            // The value passed to the GoogleAnalytics instance is always the inverse of isChecked:
            // false when collection is enabled and true when it is disabled.
            GoogleAnalytics.getInstance(this.activity.getApplicationContext()).a(false);
            SharedPreferences.Editor edit = HomeStylerUtils.getPreferences(this.activity).edit();
            edit.putBoolean("analytics",true);
            // commit writes synchronously, so the "analytics" key is stored before the method
            // returns; the notification, likes and newsletter listeners use apply instead.
            edit.commit();

        }else {
            // Only the switch to off is logged, and it is logged while analyticsEnabled is still
            // true.
            AnalyticsLogger.logFlurryEvent("data collection off");
            AppState2.analyticsEnabled = false;
            GoogleAnalytics.getInstance(this.activity.getApplicationContext()).a(true);

            SharedPreferences.Editor edit = HomeStylerUtils.getPreferences(this.activity).edit();
            edit.putBoolean("analytics",false);
            edit.commit();

        }
    }
}
