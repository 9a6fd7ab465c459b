/*
 * Runs on the UI thread after ContactsLoadThread and sends the collected contacts to
 * RemoteApi.findContactFriends, with the dialog's activity as both of the first two arguments.
 */
package com.evrinex.library.findfriends;

import com.evrinex.library.util.RemoteApi;

import java.util.ArrayList;

class ContactFriendsRunnable implements Runnable {
    final ContactsLoadThread thread;
    private final ArrayList contacts;

    ContactFriendsRunnable(ContactsLoadThread l, ArrayList k) {
        this.thread = l;
        this.contacts = k;
    }

    public void run() {
        RemoteApi.findContactFriends(thread.dialog.activity, thread.dialog.activity, null, "findContactFriends", String.valueOf(1), contacts);
    }
}
