package com.evrinex.library.findfriends;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

/**
 * Listener for when the user taps "Find Friends from Facebook." Show the
 * Facebook Friends list
 */
class FindFriendsFacebookClickListener implements View.OnClickListener {
    final FindFriendsDialog dialog;

    FindFriendsFacebookClickListener(FindFriendsDialog friendsDialog) {
        this.dialog = friendsDialog;
    }

    @Override
    public void onClick(View v) {
        // A new dialog is built on each tap, so the account check in its constructor runs every
        // time. The menu is hidden, not dismissed, so the Facebook dialog's dismiss listener can
        // show it again.
        AnalyticsLogger.logFlurryEvent("find friends - FB");
        dialog.facebookDialog = new FacebookFriendsDialog(dialog.activity);
        dialog.facebookDialog.show();
        dialog.hide();

    }
}
