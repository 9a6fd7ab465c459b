package com.evrinex.library;

import android.os.Handler;
import android.view.animation.Animation;

/**
 * Ends the help screen's fade-out: the layout is removed after the animation callback returns.
 */
class HelpScreenHandler implements Animation.AnimationListener {
    final ToolActivity activity;

    HelpScreenHandler(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        new Handler().post(new RemoveSecondaryOverlayTask(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
