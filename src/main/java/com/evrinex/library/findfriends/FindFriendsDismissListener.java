/*
 * Attached as the find-friends menu's dismiss listener; it keeps a reference to that menu, but its
 * callback does nothing.
 */
package com.evrinex.library.findfriends;

import android.content.DialogInterface;

class FindFriendsDismissListener implements DialogInterface.OnDismissListener {
    final FindFriendsDialog dialog;

    FindFriendsDismissListener(FindFriendsDialog findFriendsDialog) {
        this.dialog = findFriendsDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
