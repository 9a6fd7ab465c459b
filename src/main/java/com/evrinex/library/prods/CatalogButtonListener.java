package com.evrinex.library.prods;

import android.view.View;

/**
 * On click listener for what bottom buttons (buy, save etc)
 * 
 */
/*package*/ class CatalogButtonListener implements View.OnClickListener {
	final ProductsCatalogActivity activity;
	
	/**
	 * Constructor
	 * @param activity
	 */
	CatalogButtonListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		// bottomButtonAction picks the handler: 0 saves the design, 1 buys the products, and any
		// other value does nothing.
		switch (this.activity.bottomButtonAction) {
		case 0:
			this.activity.saveDesign();
			break;
		case 1:
			this.activity.buyProducts();
			break;
		}
	}
};
