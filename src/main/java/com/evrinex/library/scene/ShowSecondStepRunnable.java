/*
 * Makes step view index 1 of the renderer's AnalyzeActivity visible, reversing
 * HideSecondStepRunnable; indicators are left unchanged.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class ShowSecondStepRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    ShowSecondStepRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    public void run() { 
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(1).setVisibility(View.VISIBLE); 
    }
}
