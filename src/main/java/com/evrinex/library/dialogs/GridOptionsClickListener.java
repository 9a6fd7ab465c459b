/*
 * Replaces the grid options dialog with the activity's real-scale dialog and logs the choice.
 * Dismissing first means the two dialogs are never open together.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.util.AnalyticsLogger;

class GridOptionsClickListener implements View.OnClickListener {
	
	final RealScaleOptionsDialog dialog;
	private final ToolActivity activity;

	GridOptionsClickListener(RealScaleOptionsDialog dialog, ToolActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.showRealScaleDialog();
		AnalyticsLogger.logFlurryEvent("grid_options_align_and_scale_clicked");
	}
	
}
