/*
 * Completes a subcategory tap once its collapse animation ends. The tapped category is pushed onto
 * the catalog path with its row position and the selection is cleared. The category is then
 * opened, and the subcategory list gets a fresh adapter for the new level.
 */
package com.evrinex.library.prods;

import android.view.animation.Animation;

import com.evrinex.library.util.AppState2;

class CategoryAnimationEndListener implements Animation.AnimationListener {
	private final ProductCategory item;
	private final int position;
	final CategoryItemClickListener owner;

	CategoryAnimationEndListener(CategoryItemClickListener owner, ProductCategory item, int position) {
		this.owner = owner;
		this.item = item;
		this.position = position;
	}

	/**
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation) {

	}

	/**
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	/**
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		AppState2.getInstance().getProductCatalog().addCategory(this.item.getId());
		AppState2.getInstance().getProductCatalog().setCategoryPosition(this.position);
		// Selection is reset to "-1" and -1, leaving the new level with no row selected;
		// CategoryItemClickListener had set both to the tapped row just before the animation.
		AppState2.getInstance().getProductCatalog().setSelectedCategoryId("-1");
		AppState2.getInstance().getProductCatalog().setSelectedPosition(-1);
		this.owner.activity.openCategory(this.owner.activity, this.item);
		this.owner.activity.subCategoryList.setAdapter(new SubCategoryListAdapter(this.owner.activity));
	}
}
