package com.evrinex.library.prods;

import android.view.animation.Animation;

/**
 * Scale half of the category list's expansion after going up one level; the list is already shown.
 */
class CategoryScaleInListener implements Animation.AnimationListener {
    final RootCategoryClickListener owner;

    CategoryScaleInListener(RootCategoryClickListener owner) {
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
