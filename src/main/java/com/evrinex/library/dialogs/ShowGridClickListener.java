/*
 * Toggles the activity's showGrid flag from the show-grid row and mirrors the new value into the
 * dialog's check box. That triggers ShowGridCheckListener when the box's state changes.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;

class ShowGridClickListener implements View.OnClickListener {
	
	final RealScaleOptionsDialog dialog;
	private final ToolActivity activity;
	
	ShowGridClickListener(RealScaleOptionsDialog dialog, ToolActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		boolean showGrid = !activity.showGrid;
		activity.setShowGrid(showGrid);
		dialog.setShowGridChecked(showGrid);
	}
	
}
