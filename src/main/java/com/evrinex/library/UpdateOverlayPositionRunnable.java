/*
 * Places the product tag button near the selected model. A run creates the button if it is missing
 * and then stops. Otherwise, when a model is selected, it shows the button and projects a corner
 * of the mesh bounds through the scene graph's view matrix and the renderer's projection matrix.
 * The projected point is set as a clamped top-left margin. With no model selected, the run changes
 * nothing.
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

class UpdateOverlayPositionRunnable implements Runnable {

	final ToolActivity activity;

	UpdateOverlayPositionRunnable(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.productTagButton == null) {
			activity.createProductTagButton();
		} else if (activity.renderer.getSelectedModel() != null) {
			try {
				activity.productTagButton.setVisibility(View.VISIBLE);

				final FrameLayout.LayoutParams viewParams2 = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
				viewParams2.gravity = Gravity.TOP | Gravity.LEFT;

				final float[] corners = activity.renderer.getSelectedModel().getMesh().getBounds();
				final float minX = corners[0];
				final float scaleY = corners[1];
				final float maxY = corners[2];
				final float rotY = corners[3];
				final float aligningScale = corners[4];
				final float maxX = corners[5];
				// The anchor is corners[0], corners[2] minus corners[3], and corners[4]; it is
				// scaled by the renderer's scale and multiplied by its view direction.
				final Point3D brandCoord = new Point3D(minX, maxY - rotY, aligningScale);
				brandCoord.scale(activity.renderer.getScale());
				brandCoord.multiply(activity.renderer.getViewDirection());
				final Point3D p = Picking.project(activity.sceneGraph.getViewMatrix(),
					activity.renderer.getProjectionMatrix(), brandCoord);
				// A null projection keeps the earlier layout, and the button has already been made
				// visible above.
				if (p != null) {
					// The button is shifted up and left by its own width on both axes. Before the
					// first layout pass, getWidth() can return 0, and then no shift happens.
					viewParams2.leftMargin = (int) p.b - activity.productTagButton.getWidth();
					viewParams2.topMargin = (int) p.c - activity.productTagButton.getWidth();

					// Margins are clamped to 0..getScreenWidth()-80 horizontally and to
					// action-bar height..getScreenHeight()-80 vertically. For example, with
					// getScreenWidth() 1080 and a left margin of 1100, leftMargin becomes 1000.
					if (viewParams2.leftMargin < 0) {
						viewParams2.leftMargin = 0;
					}
					if (viewParams2.leftMargin > AppState.getScreenWidth() - 80) {
						viewParams2.leftMargin = AppState.getScreenWidth() - 80;
					}
					if (viewParams2.topMargin < AppUtils.getActionBarHeight(activity)) {
						viewParams2.topMargin = AppUtils.getActionBarHeight(activity);
					}
					if (viewParams2.topMargin > AppState.getScreenHeight() - 80) {
						viewParams2.topMargin = AppState.getScreenHeight() - 80;
					}
					activity.productTagButton.setLayoutParams(viewParams2);
				}

			} catch (final Exception ex) {
				AppUtils.printException(activity, ex);
			}
		}
	}
}
