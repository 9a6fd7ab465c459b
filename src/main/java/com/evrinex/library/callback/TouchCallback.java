/*
 * Receives pan input in five forms: float offsets, int pixels, two Vector2 points, floats with
 * Vector2 bounds, or four Vector2 values.
 */
package com.evrinex.library.callback;

import com.evrinex.library.util.Vector2;

public interface TouchCallback {
    void onPan(float x, float y);
    void onPanPixels(int x, int y);
    void onPanPoints(Vector2 p1, Vector2 p2);
    void onPanBounds(float x, float y, Vector2 mMin, Vector2 mMax);
    void onPanRect(Vector2 x, Vector2 y, Vector2 z, Vector2 a);
}
