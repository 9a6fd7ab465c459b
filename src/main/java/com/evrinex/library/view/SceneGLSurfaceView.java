package com.evrinex.library.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceView;

/**
 * Stand-in for the app's own GL surface (a GLSurfaceView of its own): it keeps the renderer and
 * settings it is given and runs no GL thread. queueEvent runs the event at once on the calling
 * thread, so work handed to the renderer this way (model loading) still reaches it.
 */
public class SceneGLSurfaceView extends SurfaceView {

    /** The renderer the surface drives. */
    public interface SceneCallbacks extends GLSurfaceView.Renderer {
    }

    /** Chooses the EGL configuration. */
    public interface SurfaceCallback extends GLSurfaceView.EGLConfigChooser {
    }

    private SceneCallbacks renderer;
    private SurfaceCallback configChooser;
    private int clientVersion;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean preserveContext;
    private boolean paused;

    public SceneGLSurfaceView(Context context) {
        super(context);
    }

    public void setEGLContextClientVersion(int version) {
        clientVersion = version;
    }

    public void setEGLConfigChooser(SurfaceCallback chooser) {
        configChooser = chooser;
    }

    public void setRenderer(SceneCallbacks renderer) {
        this.renderer = renderer;
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void setPreserveEGLContextOnPause(boolean preserve) {
        preserveContext = preserve;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void queueEvent(Runnable r) {
        r.run();
    }
}
