package com.evrinex.library.scene.gl;

import com.evrinex.library.view.SceneGLSurfaceView;

import javax.microedition.khronos.opengles.GL10;

/**
 * The scene renderer's surface callbacks: the GL context is ready, the surface is gone.
 */
public interface SceneCallbacks extends SceneGLSurfaceView.SceneCallbacks {

    void onGlContextCreated(GL10 gl, SurfaceInfo surfaceInfo);

    void onDestroyed();
}
