/*
 * Runs after the mask image downloads. It takes the bitmap shown in the mask image view and
 * resizes it to the source bitmap's size when they differ. If the source bitmap is still live, the
 * mask is stored on the activity and loaded into PaintSession as its predefined masks.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.BitmapUtils;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.RemoteApi;

class MaskImageDownloadListener implements ImageDownloadCallback {
    final ScribbleActivity activity;

    MaskImageDownloadListener(ScribbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader imageDownloader, String url) {
        // A drawable that is not a BitmapDrawable yields null, which skips both the resize and the
        // mask load.
        Bitmap b = activity.maskImageView.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) activity.maskImageView.getDrawable()).getBitmap() : null;
        // A 1024x768 mask over a 2048x1536 source is scaled to 2048x1536 and put back into the
        // view; matching sizes are left as they are.
        if (b != null && (b.getWidth() != activity.sourceBitmap.getWidth() || b.getHeight() != activity.sourceBitmap.getHeight())) {
            b = BitmapUtils.scaleBitmap(b, activity.sourceBitmap.getWidth(), activity.sourceBitmap.getHeight());
            activity.maskImageView.setImageBitmap(b);
        }

        // The dialog closes whether or not a mask was loaded.
        RemoteApi.getInstance().dismissProgressDialog();
        if (b != null && activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
            activity.maskBitmap = b;
            PaintSession.loadPredefinedMasks(activity.maskBitmap);
        }
    }
}
