/*
 * On run, passes the renderer's overlayView, m_labelView and m_rootView to positionLabel, one
 * after another in that order.
 */
package com.evrinex.library.scene;

class ShowResultsRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    ShowResultsRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    
    public void run() { 
        renderer.positionLabel(renderer.overlayView); 
        renderer.positionLabel(renderer.m_labelView); 
        renderer.positionLabel(renderer.m_rootView); 
 
    }
}
