/*
 * Holds a ProgressDialog reference and has an empty onDismiss, so registering it adds no behaviour
 * when the dialog is dismissed.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {


    final ProgressDialog progressDialog;

    DialogDismissListener(final ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

    }
}
