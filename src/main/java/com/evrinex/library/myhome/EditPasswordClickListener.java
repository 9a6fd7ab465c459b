/*
 * Logs an analytics event for a tap on the password edit control, then opens a new change-password
 * dialog on the fragment's activity with null as its second argument.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.dialogs.ChangePasswordDialog;
import com.evrinex.library.util.AnalyticsLogger;

class EditPasswordClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    EditPasswordClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        AnalyticsLogger.logFlurryEvent("user profile edit password click");
        new ChangePasswordDialog(this.owner.activity, null).show();
    }
}
