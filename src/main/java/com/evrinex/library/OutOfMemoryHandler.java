/*
 * Frees memory after an out-of-memory condition: it clears ResourceCache, releases MemoryManager
 * and requests garbage collection. It then switches the activity into offlineMode.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppUtils;
import com.lannonia.core.ResourceCache;
import com.lannonia.core.memory.MemoryManager;

class OutOfMemoryHandler implements Runnable {
    final ToolActivity activity;
    private final boolean showMessage;

    OutOfMemoryHandler(ToolActivity toolActivity, boolean z) {
        this.activity = toolActivity;
        this.showMessage = z;
    }

    @Override
    public void run() {
        try {
            ResourceCache.clear();
            MemoryManager.release();
            System.gc();
            // The toast, when requested, appears only the first time. Once offlineMode is set,
            // later runs only free memory.
            if (!this.activity.offlineMode) {
                if (this.showMessage) {
                    AppUtils.showToastResource(R.string.tool_out_of_memory, this.activity, false);
                }
                this.activity.offlineMode = true;
            }
        } catch (Exception e) {
        }
    }
}
