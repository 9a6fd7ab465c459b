/*
 * Swaps the new-design dialog for a help screen. It hides the dialog rather than dismissing it and
 * stores it as parentDialog, so HelpDismissListener can show it again when help closes.
 */
package com.evrinex.library.dialogs;

import android.app.Activity;
import android.view.View;

class HelpClickListener implements View.OnClickListener {

	final NewDesignDialog dialog;
	private final Activity activity;

	HelpClickListener(NewDesignDialog dialog, Activity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		dialog.hide();

		HelpScreenDialog helpDialog = new HelpScreenDialog(activity);
		helpDialog.parentDialog = dialog;

		helpDialog.show();
	}
}
