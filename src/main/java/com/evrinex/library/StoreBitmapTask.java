package com.evrinex.library;

import android.graphics.Bitmap;

/**
 * Keeps the bitmap as the preview that the upload uses, then asks the renderer for the hotspot
 * capture that goes on to the upload. The grid is refreshed only while it is shown.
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
        this.activity.renderer.pendingPreview = true;
        if (this.activity.showGrid) {
            this.activity.renderer.showGrid();
        }
    }
}
