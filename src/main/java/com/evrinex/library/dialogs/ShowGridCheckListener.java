/*
 * Writes the show-grid check box state straight to the activity. It also fires when
 * ShowGridClickListener changes the box after the listeners are attached.
 */
package com.evrinex.library.dialogs;

import android.widget.CompoundButton;

import com.evrinex.library.ToolActivity;

class ShowGridCheckListener implements CompoundButton.OnCheckedChangeListener {
	
	final RealScaleOptionsDialog dialog;
	private final ToolActivity activity;
	
	ShowGridCheckListener(RealScaleOptionsDialog dialog, ToolActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.setShowGrid(isChecked);
	}
	
}
