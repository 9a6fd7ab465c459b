package com.evrinex.library;

import android.content.DialogInterface;

import com.evrinex.library.util.AnalyticsLogger;

/**
 * Keeps the scale locked and resets unlockDialogShown so the warning can show again.
 */
class LockScaleDialogListener implements DialogInterface.OnClickListener {
    final ToolActivity activity;

    LockScaleDialogListener(ToolActivity toolActivity) {
        this.activity = toolActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        this.activity.unlockDialogShown = false;
        dialogInterface.dismiss();
        // Same event name as unlocking; only the status value differs.
        AnalyticsLogger.logMixPanelEvent("Unlock Real Scale", new String[]{"Scale Lock Status", "Locked"});
    }
}
