/*
 * Handles the back button of the overwrite prompt: it shows the save dialog again, which was
 * hidden when the prompt opened, and then closes the prompt.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

class CancelOverwriteListener implements DialogInterface.OnClickListener {


    final SaveDesignClickListener listener;

    CancelOverwriteListener(final SaveDesignClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {

        listener.parent.show();
        dialog.dismiss();
    }
}
