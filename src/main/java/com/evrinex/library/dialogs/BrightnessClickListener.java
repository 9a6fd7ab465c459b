/*
 * Handles the brightness button of ImageOptionsDialog: it closes the dialog, logs an analytics
 * event, then asks the ToolActivity to open its brightness control.
 */
package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.util.AnalyticsLogger;

class BrightnessClickListener implements View.OnClickListener {
	
	final ImageOptionsDialog dialog;
	private final ToolActivity activity;
	
	BrightnessClickListener(ImageOptionsDialog dialog, ToolActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		AnalyticsLogger.logFlurryEvent("brightness chosen");
		activity.openBrightness();
	}
	
}
