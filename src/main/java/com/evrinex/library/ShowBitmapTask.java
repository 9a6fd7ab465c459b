/*
 * Passes the bitmap and the activity's pendingState to saveDesignFiles. pendingState is read when
 * run executes, not when the task is created.
 */
package com.evrinex.library;

import android.graphics.Bitmap;

class ShowBitmapTask implements Runnable {
    final ToolActivity activity;
    private final Bitmap bitmap;

    ShowBitmapTask(ToolActivity toolActivity, Bitmap bitmap) {
        this.activity = toolActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        this.activity.saveDesignFiles(this.activity.pendingState, this.bitmap);
    }
}
