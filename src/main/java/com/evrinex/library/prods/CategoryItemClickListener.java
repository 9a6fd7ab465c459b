/*
 * Handles taps on the subcategory list. It shows the product list, then highlights and selects the
 * tapped category. It then collapses and fades the subcategory list over 300 ms.
 * CategoryAnimationEndListener completes the move into that category when the scale animation
 * ends, and SubCategoryFadeOutListener receives the fade events.
 */
package com.evrinex.library.prods;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;

import com.evrinex.library.util.AppState2;

/**
 * Class that implements the click listener for category items
 * 
 */
class CategoryItemClickListener implements AdapterView.OnItemClickListener {

	final ProductsCatalogActivity activity;

	CategoryItemClickListener(ProductsCatalogActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> av, View view, final int position, long id) {

		activity.productsList.setVisibility(View.VISIBLE);
		activity.emptyView.setVisibility(View.GONE);
		// select category that we clicked on
		final SubCategoryListAdapter sclAdapter = (SubCategoryListAdapter) activity.subCategoryList.getAdapter();
		// The row position indexes the adapter's category list directly, so it must be within that
		// list's bounds.
		final ProductCategory item = sclAdapter.getCategories().get(position);
		AppState2.getInstance().getProductCatalog().setSelectedCategoryId(item.getId());
		AppState2.getInstance().getProductCatalog().setSelectedPosition(position);
		sclAdapter.notifyDataSetChanged();

		activity.selectCategoryById(this.activity, item.getId());

		// This collapse has the same shape as the root-list one: the height scales from 1 to 0
		// toward the top edge while the alpha goes from 1 to 0.
		ScaleAnimation fadeOut = new ScaleAnimation(1.0f, 1.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.f);
		fadeOut.setAnimationListener(new CategoryAnimationEndListener(this, item, position));
		fadeOut.setDuration(300L);

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setAnimationListener(new SubCategoryFadeOutListener(this));
		alpha.setDuration(300L);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(fadeOut);
		set.addAnimation(alpha);
		activity.subCategoryList.startAnimation(set);
	}
}
