/*
 * Takes the overlay view that AddBitmapOverlayTask placed on the main layout off again and drops
 * the activity's reference to it.
 */
package com.evrinex.library;

class RemoveOverlayTask implements Runnable {
    final ToolActivity activity;

    RemoveOverlayTask(ToolActivity toolActivity) {
        this.activity = toolActivity;
    }

    @Override
    public void run() {
        this.activity.mainLayout.removeView(this.activity.menuHighlightView);
        this.activity.menuHighlightView = null;
    }
}
