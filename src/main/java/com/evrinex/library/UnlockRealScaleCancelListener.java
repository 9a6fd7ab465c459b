/*
 * Handles the cancel button of the unlock real scale dialog: it closes the dialog and logs a
 * Mixpanel event recording that scale stays Locked.
 */
package com.evrinex.library;

import android.content.DialogInterface;

import com.evrinex.library.util.AnalyticsLogger;

class UnlockRealScaleCancelListener implements DialogInterface.OnClickListener {
    final ToolActivity activity;

    UnlockRealScaleCancelListener(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AnalyticsLogger.logMixPanelEvent("Unlock Real Scale", "Scale Lock Status", "Locked");
    }
}
