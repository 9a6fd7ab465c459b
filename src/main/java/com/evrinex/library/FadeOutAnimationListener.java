/*
 * Mirrors the fade-in listener for hiding. The info panel's handle is removed from the layout as
 * the fade begins; once the fade ends, the controls are hidden and the panel is made invisible.
 */
package com.evrinex.library;

import android.view.View;
import android.view.animation.Animation;

class FadeOutAnimationListener implements Animation.AnimationListener {
    final FullScreenActivity activity;

    FadeOutAnimationListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        activity.infoPanelHandle.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.infoPanel != null) {
            FullScreenActivity.setControlsVisible(activity, false);
            // INVISIBLE keeps the panel's space in the layout, while the handle is set to GONE and
            // gives up its space.
            activity.infoPanel.setVisibility(View.INVISIBLE);
        }
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
