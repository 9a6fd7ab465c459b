/*
 * Animation callbacks for hiding the tools panel. The panel is set GONE when the animation starts
 * and INVISIBLE when it ends; the second step runs only if toolsPanel is not null.
 */
package com.evrinex.library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class HideViewAnimationListener implements AnimationListener 
{
	final ConcealActivity activity;
	
	HideViewAnimationListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation anim) {
		if (activity.toolsPanel != null) {
			activity.toolsPanel.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation anim) 
	{
		activity.toolsPanel.setVisibility(View.GONE);
	}
}
