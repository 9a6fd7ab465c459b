/*
 * Shows a TextView when its animation starts. When the animation ends, it schedules the view's
 * removal from the activity's rootLayout through FullScreenFadeRemoveRunnable and refreshes the
 * details panel if that panel is visible.
 */
package com.evrinex.library;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

/**
 * FullScreenFadeListener
 */
class FullScreenFadeListener implements Animation.AnimationListener
{
    /**
     * Reference to the primary (outer) class.
     */
    final FullScreenActivity activity;
    
    private final TextView view;
    
    /**
     * @param activityArg activity
     * @param viewArg view
     */
    @SuppressWarnings("javadoc")
    FullScreenFadeListener(FullScreenActivity activityArg, TextView viewArg)
    {
        activity = activityArg;
        view = viewArg;
    }
    
    /*
     * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
     */
    @Override
    public void onAnimationStart(Animation animation)
    {
        view.setVisibility(View.VISIBLE);
        
    }
    
    /*
     * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
     */
    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // nothing
    }
    
    /*
     * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Removal is posted instead of done here so the view leaves its parent after the current
        // animation and draw pass finishes; the Handler is bound to the thread running this
        // callback.
        new Handler().post(new FullScreenFadeRemoveRunnable(this, view));
        // A hidden details panel is left as is; only a visible one is updated.
        if (activity.detailsPanel.getVisibility() == View.VISIBLE)
        {
            activity.updateDetailsPanel();
        }
    }
}
