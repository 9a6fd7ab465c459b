/*
 * Click handler that only dismisses its dialog, whichever button was pressed.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
