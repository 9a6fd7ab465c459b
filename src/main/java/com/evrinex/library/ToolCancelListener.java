/*
 * Receives cancel events for a tool activity dialog; onCancel has an empty body, so cancelling
 * runs nothing extra.
 */
package com.evrinex.library;

import android.content.DialogInterface;

class ToolCancelListener implements DialogInterface.OnCancelListener {
    final ToolActivity activity;

    ToolCancelListener(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
