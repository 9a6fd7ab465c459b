package com.evrinex.library.prods;

import android.view.animation.Animation;

/**
 * Alpha half of the sub-category list's collapse; the scale half (CategoryAnimationEndListener) navigates.
 */
class SubCategoryFadeOutListener implements Animation.AnimationListener {
    final CategoryItemClickListener owner;

    SubCategoryFadeOutListener(CategoryItemClickListener owner) {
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
