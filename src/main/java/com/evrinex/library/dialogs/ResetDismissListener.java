/*
 * When the reset dialog closes, a submitted request also dismisses its parentDialog, while an
 * unsubmitted one shows the parent again; with no parent, nothing happens.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;

class ResetDismissListener implements DialogInterface.OnDismissListener {

	final ResetPasswordDialog dialog;
	
	ResetDismissListener(ResetPasswordDialog dialog) { this.dialog = dialog; }
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (this.dialog.parentDialog != null) {
			if (this.dialog.submitted) {
				this.dialog.parentDialog.dismiss();
			} else {
				this.dialog.parentDialog.show();
			}
		}
	}

}
