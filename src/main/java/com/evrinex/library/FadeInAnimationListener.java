/*
 * Drives the info panel's visibility while it fades in. The panel is made visible as the animation
 * starts, so the fade can be seen, and its handle appears only after the animation ends.
 */
package com.evrinex.library;

import android.view.View;
import android.view.animation.Animation;

class FadeInAnimationListener implements Animation.AnimationListener
{
    final FullScreenActivity activity;

    FadeInAnimationListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
        // infoPanel may be absent, so it is checked before use.
        if(activity.infoPanel != null)
        {
            activity.infoPanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.infoPanelHandle.setVisibility(View.VISIBLE);
    }

    public void onAnimationRepeat(Animation animation) { }
}
