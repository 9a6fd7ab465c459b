package com.evrinex.library.dialogs;

import android.view.View;

import com.evrinex.library.ToolActivity;
import com.evrinex.library.util.AnalyticsLogger;

/**
 * Conceal button: closes the options dialog, logs the choice, then opens the concealer.
 */
class ConcealClickListener implements View.OnClickListener {
	
	final ImageOptionsDialog dialog;
	private final ToolActivity activity;
	
	ConcealClickListener(ImageOptionsDialog dialog, ToolActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		AnalyticsLogger.logFlurryEvent("conceal chosen");
		activity.openConceal();
	}
	
}
