package com.evrinex.library.scene;

import javax.microedition.khronos.opengles.GL10;

/**
 * The analysis renderer's surface callbacks.
 */
public class RenderSurface {

    public interface SceneCallbacks {

        /** The GL context is ready. */
        void a(GL10 gl, SurfaceInfo info);
    }

    /** What the surface tells the renderer about itself. */
    public static class SurfaceInfo {
    }
}
