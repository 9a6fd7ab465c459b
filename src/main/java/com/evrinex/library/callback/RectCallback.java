/*
 * Receives a rectangle as four ints and, separately, a single int dimension.
 */
package com.evrinex.library.callback;

public interface RectCallback {
    void onRectChanged(int x,int y, int w, int h);

    void onDimension(int z);
}
