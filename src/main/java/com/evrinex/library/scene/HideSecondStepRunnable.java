/*
 * Hides the second step view, index 1, of the renderer's AnalyzeActivity, casting m_activity
 * without a type check.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class HideSecondStepRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    HideSecondStepRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    public void run() { 
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(1).setVisibility(View.INVISIBLE); 
    }
}
