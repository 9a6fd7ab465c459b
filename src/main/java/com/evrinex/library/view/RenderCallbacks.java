package com.evrinex.library.view;

import javax.microedition.khronos.opengles.GL10;

/**
 * The wallpaper renderer's surface callbacks.
 */
public class RenderCallbacks {

    public interface SceneCallbacks {

        void onSurfaceReady(GL10 gl, SurfaceInfo info);
    }

    /** What the surface tells the renderer about itself. */
    public static class SurfaceInfo {
    }
}
