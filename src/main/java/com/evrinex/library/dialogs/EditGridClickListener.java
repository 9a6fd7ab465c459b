/*
 * Toggles snap-to-grid from the snap row of RealScaleOptionsDialog, updating the activity first
 * and then the check box.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;

class EditGridClickListener implements View.OnClickListener {
	
	final RealScaleOptionsDialog dialog;
	private final ToolActivity activity;
	
	EditGridClickListener(RealScaleOptionsDialog dialog, ToolActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		boolean snapToGrid = !activity.snapToGrid;
		activity.setSnapToGrid(snapToGrid);
		// If this flips the box, SnapToGridCheckListener fires and sets the same value on the
		// activity again.
		dialog.setSnapToGridChecked(snapToGrid);
	}
	
}
