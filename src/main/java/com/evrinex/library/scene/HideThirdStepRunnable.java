/*
 * Hides step view index 2 and makes indicator 1 visible; ShowThirdStepRunnable does the reverse of
 * both steps.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class HideThirdStepRunnable implements Runnable {

    final CubeAnalysisRenderer renderer;
    HideThirdStepRunnable (CubeAnalysisRenderer r) {
        renderer=r;
    }

    public void run() {
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(2).setVisibility(View.INVISIBLE);
        ((AnalyzeActivity)renderer.m_activity).setIndicatorVisibility(1, View.VISIBLE);
    }
}
