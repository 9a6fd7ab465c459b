/*
 * Delivers a Bitmap paired with an int index to the implementer.
 */
package com.evrinex.library.callback;

import android.graphics.Bitmap;

public interface BitmapIndexCallback {
    void onBitmapReady(Bitmap x, int i);
}
