/*
 * Opens the contacts list directly once consent is stored in shared preferences. Otherwise it
 * first asks through an alert whose buttons are handled by ContactsApprovalClickListener and
 * ContactsDenialClickListener. In both cases the find-friends menu is then hidden.
 */
package com.evrinex.library.findfriends;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.AppResources.StyleResources;
import com.evrinex.library.util.HomeStylerUtils;

/**
 * Listener for "Find Friends from your Contacts" click. Prompt the user to
 * approve access to contacts or show contacts based on sharedPref
 */
class FindFriendsContactsClickListener implements View.OnClickListener {
    final FindFriendsDialog dialog;

    FindFriendsContactsClickListener(FindFriendsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        SharedPreferences pref = HomeStylerUtils.getPreferences(dialog.activity);
        // A missing key reads as false, so the first tap always shows the prompt until the
        // approval listener writes true.
        boolean contConsent = pref.getBoolean("cont_cons", false);

        if (contConsent) {

            dialog.showContacts();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(
                    new ContextThemeWrapper(dialog.activity, StyleResources.Theme_Sherlock_Light));
            builder.setMessage(StringResources.find_friends_contacts_approval);
            builder.setPositiveButton(StringResources.yes,
                    new ContactsApprovalClickListener(this, pref));
            builder.setNegativeButton(StringResources.no, new ContactsDenialClickListener(this));

            builder.create();
            builder.show();
        }
        // Hides rather than dismisses, so the denial listener can show the same dialog instance
        // again.
        dialog.hide();
    }
}
