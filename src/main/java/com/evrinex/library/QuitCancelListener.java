/*
 * Handles the negative answer of the quit dialog: it closes the dialog and logs the refusal,
 * leaving the home activity running.
 */
package com.evrinex.library;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;

class QuitCancelListener implements OnClickListener {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    QuitCancelListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsLogger.logFlurryEvent("sure quit - no");
    }
    //endregion
}
