package com.evrinex.library;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * Shows the floating like label when its animation starts and removes it when it ends.
 */
class LikeAnimationListener implements Animation.AnimationListener {
    final DesignStreamAdapter adapter;
    private final TextView view;

    LikeAnimationListener(DesignStreamAdapter adapter, TextView view) {
        this.adapter = adapter;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // posted, so the view is not detached while its animation callback is still running
        new Handler().post(new LikeRemoveViewRunnable(this, view));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
