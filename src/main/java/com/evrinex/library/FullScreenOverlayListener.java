package com.evrinex.library;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows a temporary label of the full-screen view when its animation starts and removes it from the
 * root layout when it ends.
 */
class FullScreenOverlayListener implements Animation.AnimationListener {
    final FullScreenActivity activity;
    private final TextView view;

    FullScreenOverlayListener(FullScreenActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler().post(new FullScreenRemoveViewRunnable(this, view));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
