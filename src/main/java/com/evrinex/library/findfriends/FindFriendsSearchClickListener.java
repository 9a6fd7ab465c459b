package com.evrinex.library.findfriends;

import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;

/**
 * Listener for "Find Friends by name or email address" click. Show a
 * customized dialog with a search textbox and button.
 */
class FindFriendsSearchClickListener implements View.OnClickListener {
    final FindFriendsDialog dialog;

    FindFriendsSearchClickListener(FindFriendsDialog findFriendsDialog) {
        this.dialog = findFriendsDialog;
    }

    @Override
    public void onClick(View v) {
        // A new search dialog on each tap; its constructor loads the last stored results. The menu
        // is hidden so SearchDismissListener can show it again.
        AnalyticsLogger.logFlurryEvent("find friends - Search");
        dialog.searchDialog = new FriendsSearchDialog(dialog.activity);
        dialog.searchDialog.show();
        dialog.hide();
    }
}
