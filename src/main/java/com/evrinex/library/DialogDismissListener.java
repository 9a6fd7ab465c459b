/*
 * Closes the delete confirmation dialog when the user answers no; it has no other effect.
 */
package com.evrinex.library;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {

	final DeleteProductClickListener parent;

	DialogDismissListener(final DeleteProductClickListener parent) {
		this.parent = parent;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.dismiss();
	}
}
