/*
 * Makes the fourth step view, index 3, visible, reversing HideFourthStepRunnable; nothing else
 * changes.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class ShowFourthStepRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    ShowFourthStepRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    public void run() { 
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(3).setVisibility(View.VISIBLE); 
    }
}
