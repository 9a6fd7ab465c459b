/*
 * Counterpart of LockScaleDialogListener. Both handlers dismiss the dialog and log the same
 * analytics event, differing only in the status value they send. This one also re-enables the
 * restore button and clears the static scale lock.
 */
package com.evrinex.library;

import android.content.DialogInterface;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;

/**
 * Confirms unlocking real scale: re-enables the restore button, turns off AppState.scaleLocked and
 * logs the change.
 */
class UnlockScaleDialogListener implements DialogInterface.OnClickListener {
    final ToolActivity activity;

    UnlockScaleDialogListener(ToolActivity toolActivity) {
        this.activity = toolActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        // Invalidating the options menu makes it rebuild for the unlocked state.
        this.activity.supportInvalidateOptionsMenu();
        // The restore button may be absent, in which case only the lock flag and the log change.
        if (this.activity.restoreScaleButton != null) {
            this.activity.restoreScaleButton.setEnabled(true);
            this.activity.restoreScaleButton.setBackgroundResource(R.drawable.btn_homestyler_dialog_item_bg);
        }
        AppState.scaleLocked = false;
        AnalyticsLogger.logMixPanelEvent("Unlock Real Scale", new String[]{"Scale Lock Status", "Unlocked"});
    }
}
