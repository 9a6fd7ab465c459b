/*
 * Starts an ImageUploadTask that uploads the bitmap to the g_uploadURL from the config JSON, with
 * its progress display turned off. It also attaches the same bitmap to the activity's
 * pendingIntent under itemId.
 */
package com.evrinex.library;

import android.graphics.Bitmap;

import com.evrinex.library.comms.ImageUploadTask;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;

class UploadBitmapTask implements Runnable {
    final ToolActivity activity;
    private final Bitmap bitmap;

    UploadBitmapTask(ToolActivity toolActivity, Bitmap bitmap) {
        this.activity = toolActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The config lookup throws if "urls" or "g_uploadURL" is missing, before any upload
        // starts.
        ImageUploadTask task = new ImageUploadTask(this.activity, this.activity, AppState2.getConfigJson().get("urls").getAsJsonObject().get("g_uploadURL").getAsString());
        task.showProgress = false;
        task.execute(new Bitmap[]{this.bitmap});
        HomeStylerUtils.attachBitmapToIntent(this.bitmap, this.activity.itemId, this.activity.pendingIntent);
    }
}
