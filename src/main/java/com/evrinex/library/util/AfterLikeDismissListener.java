/*
 * When a dialog closes, shows the shared default progress dialog on AppState2's current activity,
 * then runs HomeStylerUtils' pending action.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class AfterLikeDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {

        RemoteApi.getInstance().showDefaultProgressDialog(AppState2.currentActivity);

        HomeStylerUtils.runPendingAction();
    }
}
