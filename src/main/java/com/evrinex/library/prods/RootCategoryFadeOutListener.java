package com.evrinex.library.prods;

import android.view.animation.Animation;

/**
 * Alpha half of the root list's collapse; the scale half (CatalogListAnimationEndListener) navigates.
 */
class RootCategoryFadeOutListener implements Animation.AnimationListener {
    final CatalogListItemClickListener owner;

    RootCategoryFadeOutListener(CatalogListItemClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
