/*
 * Receives a loaded wallpaper bitmap and clears the texture loader's loading flag. If the bitmap's
 * size differs from the background view, it is resized to match exactly, then passed to the paint
 * session, and the painted result is refreshed. The index argument is not used, and a failed
 * session update is only logged.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

import android.graphics.Bitmap;

import com.evrinex.library.util.BitmapUtils;
import com.evrinex.library.util.Logger;

class ScribbleWallpaperListener
    implements com.evrinex.library.callback.BitmapIndexCallback
{

    final ScribbleActivity activity;

    ScribbleWallpaperListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onBitmapReady(Bitmap bitmap, int i)
    {
        activity.textureLoader.loading = false;
        Logger.logDebug("_TESTING_", (new StringBuilder("wallpaper w: ")).append(bitmap.getWidth()).append(" h: ").append(bitmap.getHeight()).toString());
        Logger.logDebug("_TESTING_", (new StringBuilder("background w: ")).append(activity.backgroundView.getWidth()).append(" h: ").append(activity.backgroundView.getHeight()).toString());
        // Example: a 512x512 wallpaper over a 720x1280 background is scaled to 720x1280, while an
        // exact match skips scaling.
        if(bitmap.getWidth() != activity.backgroundView.getWidth() || bitmap.getHeight() != activity.backgroundView.getHeight())
        {
            bitmap = BitmapUtils.scaleBitmap(bitmap, activity.backgroundView.getWidth(), activity.backgroundView.getHeight());
        }
        Logger.logDebug("x86", (new StringBuilder("before PaintSession.updateWallpaper")).append(System.currentTimeMillis()).toString());
        boolean updated = PaintSession.updateWallpaper(bitmap);
        Logger.logDebug("x86", (new StringBuilder("after PaintSession.updateWallpaper")).append(System.currentTimeMillis()).toString());
        if(!updated)
        {
            Logger.logDebug("_Testing_", "Errors while updating wallapaper");
        }
        // refreshPaint runs whether or not updateWallpaper succeeded.
        activity.refreshPaint();
    }
}
