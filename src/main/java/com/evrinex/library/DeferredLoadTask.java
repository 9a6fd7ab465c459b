/*
 * Tells the renderer of the updater's activity that items are loaded. LoadingProgressUpdater
 * queues this as a render event after a catalog load finishes.
 */
package com.evrinex.library;

class DeferredLoadTask implements Runnable {
    final LoadingProgressUpdater owner;

    DeferredLoadTask(LoadingProgressUpdater loadingProgressUpdater) {
        this.owner = loadingProgressUpdater;
    }

    @Override
    public void run() {
        this.owner.activity.renderer.onItemsLoaded();
    }
}
