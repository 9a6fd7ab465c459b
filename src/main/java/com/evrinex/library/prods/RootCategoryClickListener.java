/*
 * Steps back one level in the category navigation when clicked. Nothing happens in catalog mode 1
 * or when the category path is empty. A one-entry path goes to resetCatalogView; a deeper path
 * drops its last entry, removes the subcategory list and reselects the parent. A 300 ms
 * expand-and-fade-in then plays on the list that matches the resulting path length.
 */
package com.evrinex.library.prods;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;

class RootCategoryClickListener implements View.OnClickListener {

	final ProductsCatalogActivity activity;

	RootCategoryClickListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (this.activity.catalogMode != 1 && AppState2.getInstance().getProductCatalog().getCategoryPath().size() != 0) {
			if (AppState2.getInstance().getProductCatalog().getCategoryPath().size() == 1) {
				this.activity.resetCatalogView();
			} else if (AppState2.getInstance().getProductCatalog().getCategoryPath().size() > 1) {
				// For example, a path of three ids becomes two, the selected row is cleared, and
				// the category now at the end of the path is selected.
				AppState2.getInstance().getProductCatalog().removeLastCategory();
				AppState2.getInstance().getProductCatalog().setSelectedPosition(-1);
				this.activity.contentLayout.removeView(this.activity.subCategoryList);
				this.activity.showCategoryList();
				this.activity.selectCategoryById(this.activity, AppState2.getInstance().getProductCatalog().getCurrentCategoryId());

			}
			AnalyticsLogger.logFlurryEvent("catalog root category choose");
			ScaleAnimation fadeIn = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.f);
			fadeIn.setAnimationListener(new CategoryScaleInListener(this));
			fadeIn.setDuration(300L);

			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			alpha.setAnimationListener(new CategoryFadeInListener(this));
			alpha.setDuration(300L);

			AnimationSet set = new AnimationSet(true);
			set.addAnimation(fadeIn);
			set.addAnimation(alpha);
			// The path is read again after the branch above: an empty path animates the root list,
			// and any other path animates the subcategory list.
			if (AppState2.getInstance().getProductCatalog().getCategoryPath().size() == 0) {
				this.activity.rootCategoryList.startAnimation(set);
			} else {
				this.activity.subCategoryList.startAnimation(set);
			}

		}
	}

}
