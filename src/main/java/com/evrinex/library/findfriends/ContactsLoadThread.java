/*
 * Runs the contacts query off the UI thread, then posts a ContactFriendsRunnable carrying the
 * results to the activity's UI thread.
 */
package com.evrinex.library.findfriends;

import java.util.ArrayList;

import com.evrinex.library.myhome.MyHomeItem;

class ContactsLoadThread extends Thread {
    final ContactFriendsDialog dialog;

    ContactsLoadThread(ContactFriendsDialog k) {
        super();
        this.dialog = k;
    }

    public void run() {
        ArrayList<MyHomeItem> contacts = dialog.queryContactEmails();
        dialog.activity.runOnUiThread(new ContactFriendsRunnable(this, contacts));
    }
}
