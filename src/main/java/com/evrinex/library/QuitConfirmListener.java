/*
 * Handles the positive answer of the quit dialog by closing it, logging the quit together with the
 * static navigatedSomewhere flag, and finishing the home activity.
 */
package com.evrinex.library;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;

class QuitConfirmListener implements OnClickListener {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    QuitConfirmListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsLogger.logFlurryEvent("sure quit - yes");
        AnalyticsLogger.logDeviceEvent(new String[]{"Home Quit", "Navigated Somewhere? " + HomeActivity.navigatedSomewhere, ""});
        // Result code 992 is set before finish so the caller receives it.
        activity.setResult(992);

        activity.finish();
    }
    //endregion
}
