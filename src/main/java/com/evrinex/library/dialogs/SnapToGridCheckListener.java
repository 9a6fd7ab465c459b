/*
 * Writes the snap-to-grid check box state straight to the activity, whether the user taps the box
 * or EditGridClickListener changes it.
 */
package com.evrinex.library.dialogs;

import android.widget.CompoundButton;

import com.evrinex.library.ToolActivity;

class SnapToGridCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final RealScaleOptionsDialog dialog;
	private final ToolActivity activity;
	
	SnapToGridCheckListener(RealScaleOptionsDialog dialog, ToolActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setSnapToGrid(isChecked);
	}
	
}
