/*
 * On click, passes the activity given at construction to HomeStylerUtils.openPlayStore and then
 * dismisses the dialog, without reading AppState2.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.DialogInterface;

class SettingsClickListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    SettingsClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        HomeStylerUtils.openPlayStore(activity);
        dialog.dismiss();
    }
}
