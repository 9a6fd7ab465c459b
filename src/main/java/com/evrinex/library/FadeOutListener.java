package com.evrinex.library;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the slow-connection text when its fade-out ends; without this the text would snap back to
 * opaque.
 */
class FadeOutListener implements Animation.AnimationListener {
    final SplashScreenActivity activity;

    FadeOutListener(SplashScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.slowConnectionText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
