/*
 * Places the lift button over the selected model. A run creates the button if it is missing.
 * Otherwise, when a rotatable model is selected, it projects one corner of the mesh bounds to the
 * screen and sets that point as the button's clamped top-left margin. In any other case it
 * dismisses the activity's dialog. The corner is scaled by the renderer's scale and multiplied by
 * its view direction before Picking.project maps it through the view and projection matrices.
 */
package com.evrinex.library;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.lannonia.core.Picking;
import com.lannonia.core.Point3D;

class UpdateLiftPositionRunnable implements Runnable {

	final ToolActivity activity;

	UpdateLiftPositionRunnable(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.liftButton == null) {
			// Creating the button ends the run; the button is placed on a later run.
			activity.createLiftButton();
		} else if (activity.renderer.getSelectedModel() != null && activity.renderer.isRotatable()) {
			try {
				activity.liftButton.setVisibility(View.VISIBLE);

				final FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
				viewParams.gravity = Gravity.TOP | Gravity.LEFT;

				final float[] corners = activity.renderer.getSelectedModel().getMesh().getBounds();
				final float minX = corners[0];
				final float scaleY = corners[1];
				final float maxY = corners[2];
				final float rotY = corners[3];
				final float aligningScale = corners[4];
				final float maxX = corners[5];
				// The anchor's coordinates are corners[1], corners[2] and corners[4], in that
				// order, whatever the local names say.
				final Point3D brandCoord = new Point3D(scaleY, maxY, aligningScale);
				brandCoord.scale(activity.renderer.getScale());
				brandCoord.multiply(activity.renderer.getViewDirection());
				final Point3D p = Picking.project(activity.sceneGraph.getViewMatrix(),
					activity.renderer.getProjectionMatrix(), brandCoord);
				// A null projection leaves the button visible at its previous layout.
				if (p != null) {
					viewParams.leftMargin = (int) p.b;
					viewParams.topMargin = (int) p.c;

					// Margins are clamped to 0..getScreenWidth()-81 and to action-bar
					// height..getScreenHeight()-197. For example, getScreenHeight() 1920 caps
					// topMargin at 1723.
					if (viewParams.leftMargin < 0) {
						viewParams.leftMargin = 0;
					}
					if (viewParams.leftMargin > AppState.getScreenWidth() - 81) {
						viewParams.leftMargin = AppState.getScreenWidth() - 81;
					}
					if (viewParams.topMargin < AppUtils.getActionBarHeight(activity)) {
						viewParams.topMargin = AppUtils.getActionBarHeight(activity);
					}
					if (viewParams.topMargin > AppState.getScreenHeight() - 197) {
						viewParams.topMargin = AppState.getScreenHeight() - 197;
					}
					activity.liftButton.setLayoutParams(viewParams);
				}
			} catch (final Exception ex) {
				AppUtils.printException(activity, ex);
			}
		} else {
			activity.dismissDialog();
		}
	}
}
