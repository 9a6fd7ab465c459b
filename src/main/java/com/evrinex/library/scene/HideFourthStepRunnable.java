/*
 * Hides the fourth step view, index 3, of the renderer's AnalyzeActivity; stepViews needs at least
 * four entries.
 */
package com.evrinex.library.scene;

import android.view.View;

import com.evrinex.library.AnalyzeActivity;

class HideFourthStepRunnable implements Runnable {

    final CubeAnalysisRenderer renderer;

    HideFourthStepRunnable (CubeAnalysisRenderer r) {
        renderer=r;
    }

    public void run() {
        ((AnalyzeActivity)renderer.m_activity).stepViews.get(3).setVisibility(View.INVISIBLE);
    }
}
