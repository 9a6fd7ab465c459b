/*
 * Receives a Bitmap with its source, Model3D array, SceneItem and controller; BitmapTaskRunnable
 * carries this same set of values.
 */
package com.evrinex.library.callback;

import android.graphics.Bitmap;

import com.evrinex.library.util.SceneController;
import com.evrinex.library.util.SceneData;
import com.lannonia.core.Model3D;

public interface ImageLoadCallback {
    void onImageLoad(Object el, Bitmap img, Model3D[] models, SceneData.SceneItem i, SceneController controller);
}
