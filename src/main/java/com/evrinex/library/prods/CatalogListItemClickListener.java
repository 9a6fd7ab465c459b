/*
 * Handles taps on the catalog's root list. Rows inside the feature range run one of three named
 * actions: opening a browser page for adding a brand, toggling product-request mode, or switching
 * to a new-category view. Other rows select a category and then play a 300 ms collapse-and-fade on
 * the root list. CatalogListAnimationEndListener finishes the navigation when the scale part ends,
 * and RootCategoryFadeOutListener receives the fade events.
 */
package com.evrinex.library.prods;

import android.content.Intent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.evrinex.library.BrowserActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;

/**
 * Class that implements the click listener for category items
 * 
 */
class CatalogListItemClickListener implements AdapterView.OnItemClickListener {

	final ProductsCatalogActivity activity;

	CatalogListItemClickListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, final int position, long id) {
		// This flag is cleared on every tap; only the new-category feature sets it back to true.
		this.activity.creatingCategory = false;
		// Positions below AppState.featureFlags.size() are feature rows. Any other position indexes
		// the wrapped adapter's categories directly.
		if (AppState.featureFlags.size() > position) {
			String feature = HomeStylerUtils.getFeatureAt(position);
			if ("feature_add_your_brand".equals(feature)) {
				Intent intent = new Intent(this.activity, BrowserActivity.class);
				// The URL comes from the config JSON path urls.addBrand, and the browser is
				// started for a result with request code 0.
				intent.putExtra("site", AppState2.getConfigJson().get("urls").getAsJsonObject().get("addBrand")
						.getAsString());
				intent.putExtra("removeContextExitItems", true);
				this.activity.startActivityForResult(intent, 0);
			} else if ("feature_request_new_product".equals(feature)) {
				// Each tap flips request mode, and the event is logged only when the mode turns
				// on; both adapters then refresh so the rows reflect the new mode.
				this.activity.requestingProduct = !this.activity.requestingProduct;
				if (this.activity.requestingProduct) {
					AnalyticsLogger.logFlurryEvent("catalog request product clicked");
				}
				this.activity.productsAdapter.refresh();
				this.activity.productsAdapter.notifyDataSetChanged();
				this.activity.featureAdapter.notifyDataSetChanged();
			} else if ("feature_new_category".equals(feature)) {
				// Enters new-category mode: request mode is turned off, the pseudo category id
				// "new" is selected, and the product list is pointed back at the products adapter
				// and its click handler.
				this.activity.creatingCategory = true;
				this.activity.requestingProduct = false;
				ProductsCatalogActivity.selectCategoryById(this.activity, "new");
				this.activity.productsList.setAdapter(this.activity.productsAdapter);
				this.activity.productsList.setOnItemClickListener(this.activity.productItemClickListener);
				this.activity.productsAdapter.refresh();
				this.activity.productsAdapter.notifyDataSetChanged();
				this.activity.featureAdapter.notifyDataSetChanged();
			}
		} else {
			final CategoryListAdapter clAdapter = ((CategoryListAdapter) ((HeaderViewListAdapter) this.activity.rootCategoryList.getAdapter())
					.getWrappedAdapter());
			final ProductCategory item = clAdapter.getItem(position);
			// The position is stored and the adapter redrawn, then the category is selected. The
			// position is then cleared to -1 and the adapter redrawn again, all before the
			// animation starts.
			AppState2.getInstance().getProductCatalog().setCategoryPosition(position);
			clAdapter.notifyDataSetChanged();

			this.activity.selectCategoryById(this.activity, item.getId());
			AppState2.getInstance().getProductCatalog().setCategoryPosition(-1);
			clAdapter.notifyDataSetChanged();

			// Collapses the height from full to zero toward the top edge (x pivot 0.5, y pivot 0),
			// while the alpha fades out over the same 300 ms.
			ScaleAnimation fadeOut = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.f);
			fadeOut.setAnimationListener(new CatalogListAnimationEndListener(this, item, position));
			fadeOut.setDuration(300L);

			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			alpha.setAnimationListener(new RootCategoryFadeOutListener(this));
			alpha.setDuration(300L);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(fadeOut);
			set.addAnimation(alpha);
			this.activity.rootCategoryList.startAnimation(set);
		}
	}
}
