/*
 * Makes the sign-in form visible as soon as its show animation starts, by posting a
 * FormShowRunnable to the UI thread; end and repeat callbacks do nothing.
 */
package com.evrinex.library;

import android.view.animation.Animation;

class FormShowAnimationListener implements Animation.AnimationListener {
    final SocialSignInActivity activity;

    FormShowAnimationListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.runOnUiThread(new FormShowRunnable(this));
    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
