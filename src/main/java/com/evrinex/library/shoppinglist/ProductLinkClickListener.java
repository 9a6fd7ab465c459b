/*
 * Row click handler for the shopping list that opens a product's website in BrowserActivity. When
 * offline, it shows the no-connection message and does nothing else.
 */
package com.evrinex.library.shoppinglist;

import android.view.View;

import com.evrinex.library.BrowserActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;

class ProductLinkClickListener implements View.OnClickListener {
	
	final ShoppingListAdapter adapter;
	private final ShoppingListProduct product;
	
	ProductLinkClickListener(final ShoppingListAdapter adapter, ShoppingListProduct product) {
		this.adapter = adapter;
		this.product = product;
	}
			
	@Override
	public void onClick(View v) {
			
		if (!AppState.isOnline()) {
			AppUtils.showNoConnectionMessage(adapter.activity);
			return;
		}
		
		// Rows built by ShoppingListAdapter always carry their ViewHolder as tag, so for them this
		// check passes.
		if (v.getTag() != null) {
			AnalyticsLogger.logEventWithParam("open product site from shopping list", product.brandName, product.productId);
			android.content.Intent openSite = new android.content.Intent(adapter.activity, BrowserActivity.class);
			openSite.putExtra("site", product.website);
			openSite.putExtra("source", "shoppingList");
			openSite.putExtra("product_id", product.productId);
			openSite.putExtra("vendor", product.brandName);
			openSite.putExtra("removeContextExitItems", true);
			// Started for result with request code 0 from the adapter's activity. The extras carry
			// the site URL together with product and vendor data for the browser.
			adapter.activity.startActivityForResult(openSite, 0);
		}
	}
	
}
