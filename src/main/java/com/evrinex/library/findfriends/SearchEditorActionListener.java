/*
 * Lets the keyboard's Enter or search action submit a search by clicking the dialog's search
 * button, so both paths share one handler.
 */
package com.evrinex.library.findfriends;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final FriendsSearchDialog dialog;

    SearchEditorActionListener(FriendsSearchDialog friendsSearchDialog) {
        this.dialog = friendsSearchDialog;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        try {
            // IME_NULL with a key event is the Enter key; requiring ACTION_DOWN gives one click
            // per press instead of one on down and one on up.
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                // IME actions arrive without a key event
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    dialog.searchButton.performClick();
                }
            }
            // Every action is reported as handled, even one that starts no search; only an
            // exception returns false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
