/*
 * On run, hides step view 0 of the renderer's AnalyzeActivity and makes indicators 0 and 1
 * visible.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class HideFirstStepRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    HideFirstStepRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    /**
     * Casts without checking, so m_activity must be an AnalyzeActivity.
     */
    public void run() { 
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(0).setVisibility(View.INVISIBLE); 
        ((AnalyzeActivity)renderer.m_activity).setIndicatorVisibility(0, View.VISIBLE); 
        ((AnalyzeActivity)renderer.m_activity).setIndicatorVisibility(1, View.VISIBLE); 
    }
}
