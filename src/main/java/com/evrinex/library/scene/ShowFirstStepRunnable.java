/*
 * Shows step view 0 of the renderer's AnalyzeActivity and hides indicator 0; indicator 1, which
 * HideFirstStepRunnable also shows, is left as it is.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class ShowFirstStepRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    ShowFirstStepRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    public void run() { 
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(0).setVisibility(View.VISIBLE); 
        ((AnalyzeActivity)renderer.m_activity).setIndicatorVisibility(0, View.INVISIBLE); 
    }
}
