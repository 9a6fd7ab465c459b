/*
 * Dialog button handler that passes the catalog activity to HomeStylerUtils.openPlayStore and then
 * dismisses the dialog, whichever button was pressed.
 */
package com.evrinex.library.prods;

import android.content.DialogInterface;

import com.evrinex.library.util.HomeStylerUtils;

class ResetCatalogDialogListener implements DialogInterface.OnClickListener {

	final ProductsCatalogActivity activity;

	ResetCatalogDialogListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HomeStylerUtils.openPlayStore(this.activity);
		dialog.dismiss();
	}

}
