/*
 * On click, passes AppState2's current activity to HomeStylerUtils.openPlayStore and then
 * dismisses the dialog.
 */
package com.evrinex.library.util;

import android.content.Context;
import android.content.DialogInterface;

class ContextClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Context activity = AppState2.getCurrentActivity();
        HomeStylerUtils.openPlayStore(activity);
        dialog.dismiss();
    }
}
