/*
 * Opens the soft keyboard for the search dialog's input. FriendsSearchDialog posts it with a 50 ms
 * delay, so it runs after the dialog has hidden the keyboard during construction.
 */
package com.evrinex.library.findfriends;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ShowSearchKeyboardRunnable implements Runnable {
    final FriendsSearchDialog dialog;

    ShowSearchKeyboardRunnable (FriendsSearchDialog dialog){
        this.dialog = dialog;
    }
    @Override
    public void run() {
        InputMethodManager imgr = (InputMethodManager) dialog.activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(dialog.searchInput, 0);
    }
}
