/*
 * Animation callbacks for hiding the top panel. When the animation starts, the panel is set GONE
 * and its handle is shown; when it ends, the panel is set INVISIBLE if topPanel is not null.
 */
package com.evrinex.library;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class HideTopAnimationListener implements AnimationListener
{
	final ConcealActivity activity;
	
	HideTopAnimationListener(final ConcealActivity act)
	{
		activity = act;
	}

	@Override
	public void onAnimationEnd(Animation anim)
	{
		if (activity.topPanel != null)
			activity.topPanel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation anim)
	{}

	@Override
	public void onAnimationStart(Animation anim)
	{
		activity.topPanel.setVisibility(View.GONE);
		activity.topPanelHandle.setVisibility(View.VISIBLE);
	}
}
