/*
 * Finishes a root-category tap after its collapse animation ends. It records the chosen category
 * in the shared product catalog state and removes the root list on a later main-loop pass. It then
 * shows the category list, logs the choice and resets the back button's touch effect.
 */
package com.evrinex.library.prods;

import android.os.Handler;
import android.view.animation.Animation;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;

class CatalogListAnimationEndListener implements Animation.AnimationListener {
	private final ProductCategory item;
	private final int position;

	final CatalogListItemClickListener owner;

	CatalogListAnimationEndListener(CatalogListItemClickListener owner, ProductCategory item, int position) {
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
		// Pushes the category id onto the catalog path, then stores the tapped row position; the
		// click listener had cleared that position to -1 before the animation started.
		AppState2.getInstance().getProductCatalog().addCategory(this.item.getId());
		AppState2.getInstance().getProductCatalog().setCategoryPosition(this.position);
		// The removal is posted to this thread's looper rather than done inline, so the root list
		// leaves the layout only after this callback returns.
		new Handler().post(new RemoveHeaderViewRunnable(this));
		this.owner.activity.showCategoryList();

		String[] values = { "catalog sub category choose", this.item.getName(), "" };

		AnalyticsLogger.logDeviceEvent(values);

		AppUtils.setDefaultTouchEffect(this.owner.activity.backButton);
	}
}
