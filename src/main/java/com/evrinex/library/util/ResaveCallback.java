/*
 * Handles the reply to a save started by OfflineSyncCallback. When the reply text is exactly
 * "124", it clears the item's ID and starts a new SaveDesignTask for the same item, mask bitmap
 * and address through OfflineSyncCallback.startSave. Any other reply does nothing here.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.evrinex.library.callback.ObjectStringCallback;
import com.evrinex.library.callback.TextCallback;
import com.evrinex.library.comms.SaveDesignTask;
import com.evrinex.library.util.parsedObjects.OfflineSaveItem;

class ResaveCallback implements TextCallback {
    private final ObjectStringCallback listener;
    private final Activity activity;
    final OfflineSyncCallback syncCallback;
    private final String designUrl;
    private final OfflineSaveItem item;
    private final Bitmap bitmap;

    ResaveCallback(OfflineSyncCallback syncCallback,
                   OfflineSaveItem item, ObjectStringCallback listener, Activity activity, Bitmap bitmap, String save_design_url) {
        this.syncCallback = syncCallback;
        this.item = item;
        this.listener = listener;
        this.activity = activity;
        this.bitmap = bitmap;
        this.designUrl = save_design_url;
    }

    @Override
    public void onText(String value) {
        // value must not be null, because equals is called on it.
        if (value.equals("124")) { // clear the item ID and save again
            item.setItemID(null);
            // The new task reports to the listener given at construction, and this code attaches
            // no resave callback to it.
            SaveDesignTask saveTask = new SaveDesignTask(listener, activity,
                    false);
            syncCallback.startSave(saveTask, bitmap, item, designUrl);
        }
    }
}
