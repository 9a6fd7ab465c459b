/*
 * Sets up a translucent OpenGL ES 2.0 GLSurfaceView with the built-in component-size config
 * chooser for RGBA8888, so no antialiasing is requested, unlike the overlay views.
 */
package com.evrinex.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class TranslucentGLSurfaceView extends GLSurfaceView
{
  public TranslucentGLSurfaceView (GLSurfaceView.Renderer renderer, Context context, int depthBits, int stencilBits, boolean retainedState)
  {
    super(context);
    configure(renderer, depthBits, stencilBits, retainedState);
  }

  @SuppressLint("NewApi")
  private void configure (GLSurfaceView.Renderer renderer, int depthBits, int stencilBits, boolean retainedState)
  {
    getHolder().setFormat(PixelFormat.TRANSLUCENT);
    setEGLContextClientVersion(2);
    setEGLConfigChooser(8, 8, 8, 8, depthBits, stencilBits);
    setRenderer(renderer);
    // Frames are drawn only when requestRender is called or the surface changes, unlike the
    // continuously rendering overlay views.
    setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    setPreserveEGLContextOnPause(retainedState);
  }
}
