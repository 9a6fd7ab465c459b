/*
 * Toggles the product tag bar: when no bar is shown it loads the assembly products with true, and
 * otherwise it removes the bar.
 */
package com.evrinex.library;

import android.view.View;

class ToggleSheetClickListener implements View.OnClickListener {

	final ToolActivity activity;

	ToggleSheetClickListener(final ToolActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		if (activity.productTagBar == null) {
			activity.loadAssemblyProducts(true);
		} else {
			activity.removeProductTagBar();
		}
	}
}
