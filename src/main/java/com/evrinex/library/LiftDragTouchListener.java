/*
 * Turns vertical drags on the lift button into renderer.rotateBy calls and swaps the button
 * between its pressed and normal backgrounds.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

class LiftDragTouchListener implements View.OnTouchListener {

	final ToolActivity activity;

	LiftDragTouchListener(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(final View view, final MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN
			|| event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
			// The raw Y at press time is the base that the first move is measured from.
			activity.zoomBase = event.getRawY();
			view.setBackgroundResource(AppResources.DrawableResources.lift_pressed);
		}

		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			final float ty = event.getRawY();
			float zoomFactor = ty - activity.zoomBase;
			view.setBackgroundResource(AppResources.DrawableResources.lift_pressed);

			if (zoomFactor != 0 && activity.renderer.getSelectedModel() != null) {
				float scaleFactor;

				if (activity.renderer.orthographic) {
					scaleFactor = activity.renderer.getSelectedAssembly().getRootSprite().getPosition().d;
				} else {
					scaleFactor = activity.renderer.getViewDirection().d;
				}

				// Example: a 30 px move with a scale factor of 2 and a gesture_move_x of 60 px
				// passes 30 × 2 / 60 = 1.0 to rotateBy.
				zoomFactor = zoomFactor * scaleFactor
					/ activity.getResources().getDimension(AppResources.DimenResources.gesture_move_x);
				activity.renderer.rotateBy(zoomFactor);
				// Setting dirty lets the autosave timer request a capture when its cycle ends.
				activity.dirty = true;
				activity.liftPending = true;
			}

			// The base is updated on every move, even when no rotation ran, so each delta counts
			// only from the previous event.
			activity.zoomBase = ty;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			view.setBackgroundResource(AppResources.DrawableResources.lift);
		}

		// Returning false leaves the touch event unconsumed.
		return false;
	}
}
