/*
 * Builds hotspot data for an upload from a captured bitmap. HotspotsGenerator is initialised with
 * the bitmap and asked for hotspot ids, which are turned into JSON along with the screen size and
 * the renderer's id-to-name map. The activity's pending save fields and preview bitmap then go to
 * uploadDesign with that JSON. Afterwards the preview and the map are reset for the next save.
 */
package com.evrinex.library;

import CyriLia.HotspotsGenerator;

import android.graphics.Bitmap;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.Logger;
import com.evrinex.library.util.parsedObjects.JsonGenerator;

import java.util.HashMap;

class HotspotsTask implements Runnable {
    final ToolActivity activity;
    private final Bitmap bitmap;

    HotspotsTask(ToolActivity toolActivity, Bitmap bitmap) {
        this.activity = toolActivity;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // Each generator call is bracketed by timing logs.
        Logger.logDebug("x86", "time before initHotspots" + System.currentTimeMillis());
        HotspotsGenerator.init(this.bitmap, 0, 1);
        Logger.logDebug("x86", "time after initHotspots" + System.currentTimeMillis());
        Logger.logDebug("x86", "time before generateHotspots" + System.currentTimeMillis());
        int[] arrayIDs = HotspotsGenerator.generateHotspots(10);
        Logger.logDebug("x86", "time after generateHotspots" + System.currentTimeMillis());
        String hotspotsInfo = JsonGenerator.getHotspotsJsonForSaveDesign(AppState.getScreenWidth(), AppState.getScreenHeight(), 1, arrayIDs, this.activity.renderer.getIdNameMap());
        this.activity.uploadDesign(this.activity.saveDescription, this.activity.previewBitmap, this.activity.saveTitle, this.activity.saveCategory, hotspotsInfo);
        // The preview is cleared only after uploadDesign has taken it. A fresh empty map replaces
        // the id-name map so ids from this save do not carry into the next one.
        this.activity.previewBitmap = null;
        this.activity.renderer.setIdNameMap(new HashMap<Integer, String>());
    }
}
