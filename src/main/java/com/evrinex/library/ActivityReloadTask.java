/*
 * Restores the tool's scene from shared state. It reads the design bitmap from AppState and falls
 * back to the activity's retained state when no scene snapshot is pending. If either is still
 * missing, it dismisses the progress dialog and finishes the activity. Otherwise it shows a
 * progress dialog, hands it to the renderer, restores the snapshot and rescales items. Both paths
 * then reattach the last collection and turn rendering and interaction back on.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.RemoteApi;

class ActivityReloadTask implements Runnable {
    final ToolActivity activity;

    ActivityReloadTask(ToolActivity toolActivity) {
        this.activity = toolActivity;
    }

    @Override
    public void run() {
        this.activity.designBitmap = AppState.getBitmap();
        // The snapshot is filled only if none is pending, so a snapshot already in AppState wins
        // over the retained state.
        if (AppState.sceneSnapshot == null && this.activity.retainedState != null) {
            AppState.sceneSnapshot = this.activity.retainedState;
        }
        if (AppState.sceneSnapshot == null || this.activity.designBitmap == null) {
            RemoteApi.getInstance().dismissProgressDialog();
            this.activity.finish();
        } else {
            RemoteApi.getInstance().showDefaultProgressDialog(this.activity);
            this.activity.renderer.setLoadingDialog(RemoteApi.getInstance().getProgressDialog());
            this.activity.renderer.restoreScene(AppState.sceneSnapshot, RemoteApi.getInstance().getProgressDialog());
            // The snapshot is cleared after use so a later run does not restore it a second time.
            AppState.sceneSnapshot = null;
            if (AppState.scale > 0.0f) {
                // Example: a zoom of 2.0 against a stored scale of 1.0 gives 2.0, so items are
                // scaled by 0.5. The stored scale then takes the current zoom, so the next run
                // starts from it.
                float relativeScale = AppState.getZoom() / AppState.scale;
                if (relativeScale > 0.0f) {
                    this.activity.renderer.scaleAllItems(1.0f / relativeScale);
                }
                AppState.scale = AppState.getZoom();
            }
        }
        // This runs on both paths, even after finish(). lastCollection is cleared at the end so it
        // is reattached only once.
        this.activity.renderer.setCollection(this.activity.lastCollection);
        this.activity.currentScale = this.activity.renderer.getScale();
        this.activity.renderer.setRenderingEnabled(true);
        this.activity.renderer.setInteractionEnabled(true);
        this.activity.lastCollection = null;
    }
}
