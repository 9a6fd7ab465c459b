/*
 * Handles the confirm button of the overwrite prompt: it calls save(true) on the save dialog,
 * which was hidden rather than dismissed, and then closes the prompt.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {

    final SaveDesignClickListener listener;

    OverwriteConfirmListener(final SaveDesignClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {

        listener.parent.save(true);
        dialog.dismiss();
    }
}
