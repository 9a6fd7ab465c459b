package com.evrinex.library.util;

import android.app.Activity;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.TextCallback;
import com.evrinex.library.controls.IconAndTextViewExtended;

/**
 * The reply text is never read. Any reply calls HomeStylerUtils.onLikeError with false and the
 * not-liked color and icon, for the item and button captured at construction.
 */
class UnlikeCallback implements TextCallback {
    private final int itemId;
    private final String itemTitle;
    private final IconAndTextViewExtended likeButton;
    private final boolean animate;
    private final Activity activity;

    UnlikeCallback(Activity activity, final int itemId,
                   String itemTitle, IconAndTextViewExtended likeButton, boolean animate) {
        this.activity = activity;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
        this.likeButton = likeButton;
        this.animate = animate;
    }

    @Override
    public void onText(String value) {
        HomeStylerUtils.onLikeError(false,
                activity.getResources().getColor(
                        AppResources.ColorResources.like_button_not_liked),
                AppResources.StringResources.icon_like, itemId,
                itemTitle, likeButton, animate);
    }
}
