/*
 * Whenever the contacts dialog is dismissed, this listener shows the activity's findFriendsDialog
 * again.
 */
package com.evrinex.library.findfriends;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final ContactFriendsDialog dialog;

    DialogDismissListener(ContactFriendsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog.activity.findFriendsDialog.show();
    }
}
