/*
 * Shows the sign-in progress view as soon as its animation starts, by posting a
 * ProgressShowRunnable to the UI thread; end and repeat callbacks do nothing.
 */
package com.evrinex.library;

import android.view.animation.Animation;

class ProgressShowAnimationListener implements Animation.AnimationListener {
    final SocialSignInActivity activity;

    ProgressShowAnimationListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.runOnUiThread(new ProgressShowRunnable(this));
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
