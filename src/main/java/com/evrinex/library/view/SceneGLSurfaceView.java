package com.evrinex.library.view;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The app's GL surface: a GLSurfaceView under the names its callers use.
 */
public class SceneGLSurfaceView extends GLSurfaceView {

    /** The renderer the surface drives. */
    public interface SceneCallbacks extends GLSurfaceView.Renderer {
    }

    /** Chooses the EGL configuration. */
    public interface SurfaceCallback extends GLSurfaceView.EGLConfigChooser {
    }

    public SceneGLSurfaceView(Context context) {
        super(context);
    }

    public void pause() {
        onPause();
    }

    public void resume() {
        onResume();
    }
}
