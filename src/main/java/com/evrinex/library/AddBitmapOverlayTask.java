/*
 * Covers the main layout with an ImageView that shows the given bitmap as its background and marks
 * the renderer's overlay as shown. The view is kept in menuHighlightView so that RemoveOverlayTask
 * can take it off again.
 */
package com.evrinex.library;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

class AddBitmapOverlayTask implements Runnable {
    final ToolActivity activity;
    private final Bitmap bitmap;

    AddBitmapOverlayTask(ToolActivity toolActivity, Bitmap bitmap) {
        this.activity = toolActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.activity.menuHighlightView = new ImageView(this.activity.mainLayout.getContext());
        this.activity.menuHighlightView.setBackgroundDrawable(new BitmapDrawable(this.bitmap));
        // MATCH_PARENT in both directions, pinned top-left, stretches the bitmap over the full
        // layout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP | Gravity.LEFT);
        this.activity.mainLayout.addView(this.activity.menuHighlightView, layoutParams);
        this.activity.renderer.overlayShown = true;
    }
}
