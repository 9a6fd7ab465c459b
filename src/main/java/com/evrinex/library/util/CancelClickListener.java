/*
 * Negative-button handler for the sign-out confirmation that only closes the dialog.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
