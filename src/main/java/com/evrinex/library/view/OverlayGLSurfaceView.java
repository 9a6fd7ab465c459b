/*
 * A SceneGLSurfaceView set up for translucent OpenGL ES 2.0 drawing above other media surfaces,
 * rendering continuously, with MultisampleConfigChooser picking an antialiased RGBA8888 config.
 */
package com.evrinex.library.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class OverlayGLSurfaceView extends SceneGLSurfaceView
{
  public OverlayGLSurfaceView (SceneGLSurfaceView.SceneCallbacks renderer, Context context, int depthBits, int stencilBits, boolean retainedState)
  {
    super(context);
    configure(renderer, depthBits, stencilBits, retainedState);
    setZOrderMediaOverlay(true);
  }

  private void configure (SceneGLSurfaceView.SceneCallbacks renderer, int depthBits, int stencilBits, boolean retainedState)
  {
    getHolder().setFormat(PixelFormat.TRANSLUCENT);
    setEGLContextClientVersion(2);
    // GLSurfaceView needs the config chooser set before setRenderer, which starts the render
    // thread.
    setEGLConfigChooser(new MultisampleConfigChooser(8,8,8,8, depthBits, stencilBits));
    setRenderer(renderer);
    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    setPreserveEGLContextOnPause(retainedState);
  }
}
