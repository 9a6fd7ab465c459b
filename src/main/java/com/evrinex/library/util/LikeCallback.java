/*
 * Text callback that keeps an activity, an item's id and title, its like button and an animate
 * flag. When a reply arrives, it hands all of them to HomeStylerUtils.onLikeError with the liked
 * state, color and icon.
 */
package com.evrinex.library.util;

import android.app.Activity;

import com.evrinex.library.AppResources;
import com.evrinex.library.callback.TextCallback;
import com.evrinex.library.controls.IconAndTextViewExtended;

class LikeCallback implements TextCallback {
    private final int itemId;
    private final String itemTitle;
    private final IconAndTextViewExtended likeButton;
    private final boolean animate;
    private final Activity activity;

    /**
     * The values are stored unchanged so they are available later, when the asynchronous reply
     * arrives.
     */
    LikeCallback(Activity activity, final int itemId,
                 String itemTitle, IconAndTextViewExtended likeButton, boolean animate) {
        this.activity = activity;
        this.itemId = itemId;
        this.itemTitle = itemTitle;
        this.likeButton = likeButton;
        this.animate = animate;
    }

    /**
     * The reply text is never read. Any reply calls HomeStylerUtils.onLikeError with true and the
     * liked color and icon.
     */
    @Override
    public void onText(String value) {
        // The color is resolved from the activity's resources when the reply arrives, not at
        // construction.
        HomeStylerUtils.onLikeError(true, activity.getResources()
                        .getColor(AppResources.ColorResources.like_button_liked),
                AppResources.StringResources.icon_liked, itemId, itemTitle,
                likeButton, animate);
    }
}
