/*
 * Hides the owner activity's progress view with GONE, so it also stops taking up layout space.
 */
package com.evrinex.library;

import android.view.View;

class ProgressHideRunnable implements Runnable {
    final ProgressHideOwner owner;

    ProgressHideRunnable(ProgressHideOwner owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.progressView.setVisibility(View.GONE);
    }
}
