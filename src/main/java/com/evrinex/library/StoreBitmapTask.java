package com.evrinex.library;

import android.graphics.Bitmap;

/**
 * Keeps the bitmap as the preview that a later upload uses. The grid is refreshed only while it is
 * shown.
 */
class StoreBitmapTask implements Runnable {
    final ToolActivity activity;
    private final Bitmap bitmap;

    StoreBitmapTask(ToolActivity toolActivity, Bitmap bitmap) {
        this.activity = toolActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.activity.previewBitmap = this.bitmap;
        if (this.activity.showGrid) {
            this.activity.renderer.showGrid();
        }
    }
}
