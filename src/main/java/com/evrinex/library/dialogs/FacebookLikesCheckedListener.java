/*
 * Stores the Facebook-likes checkbox under the fbLikesApproved preference and logs a Flurry event
 * for each change, on or off.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;

class FacebookLikesCheckedListener implements  CompoundButton.OnCheckedChangeListener {

    private final Activity activity;
    final SettingsDialog dialog;

    FacebookLikesCheckedListener(final SettingsDialog dialog,final Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {


        // One editor serves both branches, and apply persists asynchronously. SettingsDialog reads
        // this key with a default of true, so an unset value shows as checked.
        SharedPreferences.Editor edit = HomeStylerUtils.getPreferences(this.activity).edit();
        if(isChecked) {
            AnalyticsLogger.logFlurryEvent("settings facebook likes on");

            edit.putBoolean("fbLikesApproved", true);

        }else {
            AnalyticsLogger.logFlurryEvent("settings facebook likes off");
            edit.putBoolean("fbLikesApproved", false);
        }
        edit.apply();
    }
}
