package com.evrinex.library;

import android.view.animation.Animation;

/**
 * Fade-in of the slow-connection text; the text is already visible when it starts.
 */
class FadeInListener implements Animation.AnimationListener {
    final SplashScreenActivity activity;

    FadeInListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
