/*
 * The same translucent, continuously rendered ES 2.0 overlay setup as OverlayGLSurfaceView, but on
 * a plain GLSurfaceView taking any GLSurfaceView.Renderer.
 */
package com.evrinex.library.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

public class OverlayGLView extends GLSurfaceView
{
  public OverlayGLView (GLSurfaceView.Renderer renderer, Context context, int depthBits, int stencilBits, boolean retainedState)
  {
    super(context);
    configure(renderer, depthBits, stencilBits, retainedState);
    // Places this surface above other SurfaceViews in the window, but still behind the window's
    // own views.
    setZOrderMediaOverlay(true);
  }

  @SuppressLint("NewApi")
  private void configure (GLSurfaceView.Renderer renderer, int depthBits, int stencilBits, boolean retainedState)
  {
    // The translucent format lets alpha in the rendered frame show what lies beneath.
    getHolder().setFormat(PixelFormat.TRANSLUCENT);
    setEGLContextClientVersion(2);
    setEGLConfigChooser(new MultisampleConfigChooser(8,8,8,8, depthBits, stencilBits));
    setRenderer(renderer);
    setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
    setPreserveEGLContextOnPause(retainedState);
  }
}
