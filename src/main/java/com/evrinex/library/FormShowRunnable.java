/*
 * Sets the sign-in form view to VISIBLE, reaching the activity through the animation listener that
 * created this runnable.
 */
package com.evrinex.library;

import android.view.View;

class FormShowRunnable implements Runnable {
    final FormShowAnimationListener owner;

    FormShowRunnable(FormShowAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.formView.setVisibility(View.VISIBLE);
    }
}
