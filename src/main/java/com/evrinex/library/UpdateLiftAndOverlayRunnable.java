/*
 * Keeps the lift and product tag buttons over a selected assembly. Each run first creates any
 * button that is missing. Once the tag button exists, it projects two corners of the assembly's
 * bounds into top-left margins, using the scene graph's view matrix and the renderer's projection
 * matrix. Both anchors are scaled from the renderer's scale and multiplied by the root sprite's
 * position before projection. Each margin is then clamped so the button stays below the action bar
 * and inside the screen.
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

/**
 * With an assembly selected and no load pending, positions both the lift and tag buttons from the
 * assembly's bounds. Otherwise it clears the selection and dismisses the dialog.
 */
class UpdateLiftAndOverlayRunnable implements Runnable {

	final ToolActivity activity;

	UpdateLiftAndOverlayRunnable(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// A run creates at most one of the lift and ungroup buttons; the ungroup button waits for
		// a later run after the lift exists.
		if (activity.liftButton == null) {
			activity.createLiftButton();
		} else if (activity.ungroupButton == null) {
			activity.createUngroupButton();
		}

		// A run that creates the tag button positions nothing, so placement starts on the next
		// run. Placement also needs assembly mode, no pending loads and a selected assembly.
		if (activity.productTagButton == null) {
			activity.createProductTagButton();
		} else if (activity.renderer.assemblyMode && activity.renderer.getPendingLoads() == 0
			&& activity.renderer.getSelectedAssembly() != null) {
			try {
				final float[] corners = activity.renderer.getSelectedAssembly().getBounds();
				final Point3D sceneOffset = activity.renderer.getSelectedAssembly().getRootSprite().getPosition();

				// The lift is shown before its position is known, so if the first projection is
				// null it stays visible at its previous layout.
				activity.liftButton.setVisibility(View.VISIBLE);

				final FrameLayout.LayoutParams viewParams = new FrameLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
				viewParams.gravity = Gravity.TOP | Gravity.LEFT;

				Point3D brandCoord = new Point3D(corners[1], corners[2], sceneOffset.d);
				// The anchor is scaled by renderer scale × 0.01 / 0.15; for example, a scale of
				// 1.5 gives 1.5 × 0.01 / 0.15 = 0.1.
				final float mag = activity.renderer.getScale() * 0.01f / 0.15f;
				brandCoord.scale(mag);
				brandCoord.multiply(sceneOffset);

				final Point3D p = Picking.project(activity.sceneGraph.getViewMatrix(),
					activity.renderer.getProjectionMatrix(), brandCoord);

				// The projected b and c components become the left and top margins, truncated
				// toward zero by the int cast.
				if (p != null) {
					viewParams.leftMargin = (int) p.b;
					viewParams.topMargin = (int) p.c;

					if (viewParams.leftMargin < 0) {
						viewParams.leftMargin = 0;
					}
					// For example, with getScreenWidth() 1080 the left margin is capped at 999,
					// and with getScreenHeight() 1920 the top margin is capped at 1723.
					if (viewParams.leftMargin > AppState.getScreenWidth() - 81) {
						viewParams.leftMargin = AppState.getScreenWidth() - 81;
					}
					if (viewParams.topMargin < AppUtils.getActionBarHeight(activity)) {
						viewParams.topMargin = AppUtils.getActionBarHeight(activity);
					}
					if (viewParams.topMargin > AppState.getScreenHeight() - 197) {
						viewParams.topMargin = AppState.getScreenHeight() - 197;
					}

					final FrameLayout.LayoutParams tagParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
					tagParams.gravity = Gravity.TOP | Gravity.LEFT;

					// The tag anchors on another corner: corners[0] and corners[2] minus
					// corners[3], at the root sprite's depth, with the same scale factor as the
					// lift.
					brandCoord = new Point3D(corners[0], corners[2] - corners[3], sceneOffset.d);
					final float magnitue = activity.renderer.getScale() * 0.01f / 0.15f;
					brandCoord.scale(magnitue);
					brandCoord.multiply(sceneOffset);

					final Point3D point = Picking.project(activity.sceneGraph.getViewMatrix(),
						activity.renderer.getProjectionMatrix(),
						brandCoord);

					if (point == null) {
						activity.liftButton.setLayoutParams(viewParams);
						return;
					}

					activity.productTagButton.setVisibility(View.VISIBLE);

					// The tag is moved up and left by its width. Its bottom clamp is
					// getScreenHeight()-81, while the lift's is getScreenHeight()-197.
					tagParams.leftMargin = (int) point.b - activity.productTagButton.getWidth();
					tagParams.topMargin = (int) point.c - activity.productTagButton.getWidth();

					if (tagParams.leftMargin < 0) {
						tagParams.leftMargin = 0;
					}
					if (tagParams.leftMargin > AppState.getScreenWidth() - 81) {
						tagParams.leftMargin = AppState.getScreenWidth() - 81;
					}
					if (tagParams.topMargin < AppUtils.getActionBarHeight(activity)) {
						tagParams.topMargin = AppUtils.getActionBarHeight(activity);
					}
					if (tagParams.topMargin > AppState.getScreenHeight() - 81) {
						tagParams.topMargin = AppState.getScreenHeight() - 81;
					}

					// Both layouts are applied together, and only after both positions are
					// computed; if the tag anchor cannot be projected, only the lift layout is
					// applied above. An exception skips both.
					activity.liftButton.setLayoutParams(viewParams);
					activity.productTagButton.setLayoutParams(tagParams);
				}
			} catch (final Exception ex) {
				AppUtils.printException(activity, ex);
			}
		} else {
			// This branch runs when the tag button exists but assembly mode is off, loads are
			// pending or no assembly is selected.
			activity.clearSelection();
			activity.dismissDialog();
		}
	}
}
