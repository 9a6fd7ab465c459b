package com.evrinex.library.prods;

import android.content.DialogInterface;

/**
 * On click listener for confirm dialog
 *
 */
/*package*/ class ConfirmDialogListener implements DialogInterface.OnClickListener {

	final WishlistOptionsListener owner;

	/**
	 * Constructor
	 * @param owner
	 */
	ConfirmDialogListener(WishlistOptionsListener owner) {
		this.owner = owner;
	}

	/**
	 * Any button only lets the dialog close; no action runs on click.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// no action on click
 	}
}
