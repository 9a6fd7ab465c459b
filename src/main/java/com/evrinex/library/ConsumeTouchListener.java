/*
 * Touch listener that returns true for every event, so the view it is attached to consumes all
 * touches and they go no further.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

class ConsumeTouchListener implements OnTouchListener
{
	final ConcealActivity activity;

	ConsumeTouchListener(final ConcealActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
