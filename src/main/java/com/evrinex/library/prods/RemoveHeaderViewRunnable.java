/*
 * Removes the root category list from the activity's content layout, reaching the activity through
 * the animation listener that posts it.
 */
package com.evrinex.library.prods;

class RemoveHeaderViewRunnable implements Runnable {

	final CatalogListAnimationEndListener owner;

	RemoveHeaderViewRunnable(CatalogListAnimationEndListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		this.owner.owner.activity.contentLayout.removeView(this.owner.owner.activity.rootCategoryList);
	}
}
