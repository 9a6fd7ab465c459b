/*
 * Hides the owner activity's form view with GONE, so it stops taking up layout space as well as
 * being hidden.
 */
package com.evrinex.library;

import android.view.View;

class ViewHideRunnable implements Runnable {
    final ViewHideOwner owner;

    ViewHideRunnable(ViewHideOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.formView.setVisibility(View.GONE);
    }
}
