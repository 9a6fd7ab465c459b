/*
 * Takes the user back to the find-friends menu by showing the activity's findFriendsDialog
 * whenever the Facebook friends dialog is dismissed.
 */
package com.evrinex.library.findfriends;

import android.content.DialogInterface;

class FacebookFriendsDismissListener implements DialogInterface.OnDismissListener {
    final FacebookFriendsDialog friendsDialog;

    FacebookFriendsDismissListener(FacebookFriendsDialog dialog) {
        this.friendsDialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        friendsDialog.activity.findFriendsDialog.show();
    }

}
