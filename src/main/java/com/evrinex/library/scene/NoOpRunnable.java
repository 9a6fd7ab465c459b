/*
 * Its run does nothing, so posting it has no effect on the renderer.
 */
package com.evrinex.library.scene;

class NoOpRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    NoOpRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    
    public void run()
    {
        
        
    }
}
