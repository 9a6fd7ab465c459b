/*
 * Animation callbacks for showing the tools panel. The panel is set VISIBLE when the animation
 * starts, if toolsPanel is not null, and again when it ends.
 */
package com.evrinex.library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class ShowViewAnimationListener implements AnimationListener 
{
	final ConcealActivity activity;
	
	ShowViewAnimationListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onAnimationEnd(Animation anim) 
	{
		activity.toolsPanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation anim) {
	}

	@Override
	public void onAnimationStart(Animation anim) 
	{
		if (activity.toolsPanel != null) {
			activity.toolsPanel.setVisibility(View.VISIBLE);
			
		}
	}
}
