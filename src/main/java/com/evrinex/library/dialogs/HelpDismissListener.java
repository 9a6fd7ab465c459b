/*
 * When the help screen is dismissed, shows its parentDialog again; with no parent set, nothing
 * happens.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

class HelpDismissListener implements DialogInterface.OnDismissListener {

	final HelpScreenDialog dialog;
	
	HelpDismissListener(HelpScreenDialog dialog) { this.dialog = dialog; }
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.dialog.parentDialog != null) {
			this.dialog.parentDialog.show();
		}
		
	}

}
