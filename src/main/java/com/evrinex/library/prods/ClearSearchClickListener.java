/*
 * Empties the activity's search field by clearing its existing editable text when the attached
 * view is clicked.
 */
package com.evrinex.library.prods;

import android.view.View;

class ClearSearchClickListener implements View.OnClickListener {

	final ProductsCatalogActivity activity;

	ClearSearchClickListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.activity.searchField.getText().clear();
	}

}
