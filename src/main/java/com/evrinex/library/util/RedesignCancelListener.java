/*
 * Click handler for the negative button of DesignItem's update prompt; it only dismisses the
 * dialog, so the design is not opened.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class RedesignCancelListener implements DialogInterface.OnClickListener {
    final DesignItem design;

    RedesignCancelListener(DesignItem design) {
        this.design = design;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
