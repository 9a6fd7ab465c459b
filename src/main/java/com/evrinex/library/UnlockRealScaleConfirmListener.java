/*
 * Handles confirmation in the unlock real scale dialog. It closes the dialog, calls
 * clearSelectionIfIdle and removes the product tag bar, then starts AnalyzeActivity for a result
 * with from set to tool. Finally it marks scale as unlocked in AppState and logs the Unlocked
 * event.
 */
package com.evrinex.library;

import android.content.DialogInterface;
import android.content.Intent;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;

class UnlockRealScaleConfirmListener implements DialogInterface.OnClickListener {
    final ToolActivity activity;

    UnlockRealScaleConfirmListener(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        activity.clearSelectionIfIdle();
        activity.removeProductTagBar();
        Intent unlockRealScale = new Intent(activity, AnalyzeActivity.class);
        unlockRealScale.putExtra("from", "tool");
        activity.startActivityForResult(unlockRealScale, 0);

        AppState.scaleLocked = false;
        AnalyticsLogger.logMixPanelEvent("Unlock Real Scale", "Scale Lock Status", "Unlocked");
    }
}
