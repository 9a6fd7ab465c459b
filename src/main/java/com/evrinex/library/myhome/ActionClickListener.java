/*
 * Forwards a click on the view it is attached to into the owning profile fragment's saveProfile
 * call.
 */
package com.evrinex.library.myhome;

import android.view.View;

class ActionClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    ActionClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        this.owner.saveProfile();
    }
}
