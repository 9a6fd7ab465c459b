/*
 * Handles the positive button of the contacts-access prompt: it opens the contacts list through
 * the find-friends dialog and records consent, so later taps skip the prompt.
 */
package com.evrinex.library.findfriends;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class ContactsApprovalClickListener implements DialogInterface.OnClickListener { 
    final FindFriendsContactsClickListener parentListener;
    private final SharedPreferences pref;

    ContactsApprovalClickListener(FindFriendsContactsClickListener parent, SharedPreferences pref) {
        parentListener = parent;
        this.pref = pref;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentListener.dialog.showContacts();
        SharedPreferences.Editor edt = pref.edit();
        // FindFriendsContactsClickListener reads this same "cont_cons" key, with false as its
        // default.
        edt.putBoolean("cont_cons", true);
        edt.commit();
        dialog.dismiss();
    }
}
