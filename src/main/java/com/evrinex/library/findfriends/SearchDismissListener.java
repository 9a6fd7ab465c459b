/*
 * Takes the user back to the find-friends menu by showing the activity's findFriendsDialog when
 * the search dialog is dismissed.
 */
package com.evrinex.library.findfriends;

import android.content.DialogInterface;

class SearchDismissListener implements DialogInterface.OnDismissListener {
    final FriendsSearchDialog dialog;

    SearchDismissListener(FriendsSearchDialog friendsSearchDialog) {
        this.dialog = friendsSearchDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.dialog.activity.findFriendsDialog.show();
    }
}
