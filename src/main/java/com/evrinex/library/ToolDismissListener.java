/*
 * Receives dismiss events for a tool activity dialog; onDismiss has an empty body, so dismissing
 * runs nothing extra.
 */
package com.evrinex.library;

import android.content.DialogInterface;

class ToolDismissListener implements DialogInterface.OnDismissListener {
    final ToolActivity activity;

    ToolDismissListener(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
