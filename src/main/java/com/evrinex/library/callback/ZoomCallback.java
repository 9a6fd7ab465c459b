/*
 * Receives zoom as a step in or out, an int level, or a float scale.
 */
package com.evrinex.library.callback;

public interface ZoomCallback {
    void onZoomIn();
    void onZoomLevel(int x);
    void onZoomOut();
    void onScale(float x);
}
