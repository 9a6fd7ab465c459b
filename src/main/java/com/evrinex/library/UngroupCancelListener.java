/*
 * Closes the ungroup dialog when the user taps cancel; nothing is unloaded.
 */
package com.evrinex.library;

import android.content.DialogInterface;

class UngroupCancelListener implements DialogInterface.OnClickListener {

	final UngroupClickListener parent;

	UngroupCancelListener(final UngroupClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
