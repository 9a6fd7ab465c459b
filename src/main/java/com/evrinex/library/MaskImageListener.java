/*
 * Runs when a mask image download finishes. It takes the bitmap from the target view's background,
 * keeps it as the activity's maskBitmap, and hands it to SaveMaskTask to write to a file. If there
 * is no bitmap, it calls applyMaskAsync with null instead.
 */
package com.evrinex.library;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.ImageDownloader;

class MaskImageListener implements ImageDownloadCallback {
    final ToolActivity activity;
    private final ImageView view;

    MaskImageListener(ToolActivity toolActivity, ImageView imageView) {
        this.activity = toolActivity;
        this.view = imageView;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader imageDownloader, String url) {
        // The cast expects a BitmapDrawable background; any other drawable type throws
        // ClassCastException here.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.view.getBackground();
        if (bitmapDrawable == null || bitmapDrawable.getBitmap() == null) {
            this.activity.applyMaskAsync(null);
            return;
        }
        this.activity.maskBitmap = bitmapDrawable.getBitmap();
        // SaveMaskTask later calls applyMaskAsync with the saved file's name, so the mask is
        // applied only after the write attempt.
        new SaveMaskTask(this).execute(new Bitmap[]{this.activity.maskBitmap});
    }
}
