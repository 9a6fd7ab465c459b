/*
 * Click handler for the positive button of DesignItem's update prompt: calls
 * HomeStylerUtils.openPlayStore with the current activity, then dismisses the dialog.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class RedesignUpdateListener implements DialogInterface.OnClickListener {
    final DesignItem design;

    RedesignUpdateListener(DesignItem design) {
        this.design = design;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        HomeStylerUtils.openPlayStore(AppState2.getCurrentActivity());
        dialog.dismiss();
    }
}
