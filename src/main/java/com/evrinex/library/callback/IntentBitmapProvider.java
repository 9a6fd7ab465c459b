/*
 * Accepts an Intent and answers with a boolean, and separately supplies a Bitmap.
 */
package com.evrinex.library.callback;

import android.content.Intent;
import android.graphics.Bitmap;

public interface IntentBitmapProvider {
    boolean handleIntent(Intent x);
    Bitmap getBitmap();
}
