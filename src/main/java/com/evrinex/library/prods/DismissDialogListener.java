/*
 * Dialog button handler that only dismisses the dialog that was clicked, whichever button it was.
 */
package com.evrinex.library.prods;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {

	final ProductsCatalogActivity activity;

	DismissDialogListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
