/*
 * Leaves profile edit mode: hides the keyboard, clears the activity's edit flag, and swaps the
 * edit view in the fragment's container for the profile view.
 */
package com.evrinex.library.myhome;

import android.view.View;

class EditModeClickListener implements View.OnClickListener {
    final ProfileDetailsFragment owner;

    EditModeClickListener(ProfileDetailsFragment profileDetailsFragment) {
        this.owner = profileDetailsFragment;
    }

    public void onClick(View v) {
        this.owner.hideKeyboard();
        this.owner.activity.setEditMode(false);
        this.owner.container.removeView(this.owner.editView);
        this.owner.container.addView(this.owner.profileView);
    }
}
