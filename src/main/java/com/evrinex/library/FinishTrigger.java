package com.evrinex.library;

import android.app.Activity;
import android.view.animation.Animation;

/**
 * Finishes the activity when its closing animation ends.
 */
class FinishTrigger implements Animation.AnimationListener {
    final Activity activity;

    FinishTrigger(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.runOnUiThread(new FinishRunnable(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
