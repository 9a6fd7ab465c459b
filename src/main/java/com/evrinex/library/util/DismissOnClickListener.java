/*
 * Dismisses the dialog on any button click and does nothing else.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class DismissOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
