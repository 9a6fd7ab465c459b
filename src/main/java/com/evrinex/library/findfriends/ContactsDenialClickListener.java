/*
 * Handles the negative button of the contacts prompt by showing the find-friends menu again, which
 * was hidden when the prompt opened, and then closing the prompt.
 */
package com.evrinex.library.findfriends;

import android.content.DialogInterface;

class ContactsDenialClickListener implements DialogInterface.OnClickListener{
    final FindFriendsContactsClickListener parentListener;

    ContactsDenialClickListener(FindFriendsContactsClickListener parent) {
        parentListener = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentListener.dialog.show();
        dialog.dismiss();
    }
}
