/*
 * Makes step view index 2 visible and hides indicator 1, the exact reverse of
 * HideThirdStepRunnable; m_activity must be an AnalyzeActivity.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class ShowThirdStepRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    ShowThirdStepRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    public void run() { 
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(2).setVisibility(View.VISIBLE); 
        ((AnalyzeActivity)renderer.m_activity).setIndicatorVisibility(1, View.INVISIBLE); 
    }
}
