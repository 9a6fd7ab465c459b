/*
 * Sets the sign-in activity's progress view to VISIBLE, reaching it through the animation listener
 * that created this runnable.
 */
package com.evrinex.library;

import android.view.View;

class ProgressShowRunnable implements Runnable {
    final ProgressShowAnimationListener owner;

    ProgressShowRunnable(ProgressShowAnimationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.progressView.setVisibility(View.VISIBLE);
    }
}
