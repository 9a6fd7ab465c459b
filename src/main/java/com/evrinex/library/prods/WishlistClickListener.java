/*
 * Shows a tapped wishlist's products. The products adapter's list is replaced with that wishlist's
 * products and paging is marked as having no more pages. The tapped index is then stored in shared
 * state, and both adapters redraw.
 */
package com.evrinex.library.prods;

import android.view.View;
import android.widget.AdapterView;

import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.parsedObjects.Wishlist;

class WishlistClickListener implements AdapterView.OnItemClickListener {

	final ProductsCatalogActivity activity;

	WishlistClickListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		Wishlist item = this.activity.wishlistAdapter.getItem(position);
		this.activity.productsAdapter.getProducts().clear();
		this.activity.productsAdapter.getProducts().addAll(item.getWishlistProducts());
		// Marks the product list as having no further pages to load.
		this.activity.productsAdapter.pagingState.hasMore = false;
		// The delete option uses the selected wishlist index to reselect a row afterwards.
		AppState2.getInstance().selectedWishlistIndex = position;
		this.activity.productsAdapter.notifyDataSetChanged();
		this.activity.wishlistAdapter.notifyDataSetChanged();
	}
}
