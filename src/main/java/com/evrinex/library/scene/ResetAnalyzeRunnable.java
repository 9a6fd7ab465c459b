/*
 * Always dismisses the shared progress dialog, then resets the AnalyzeActivity if it has a reset
 * pending.
 */
package com.evrinex.library.scene;

import com.evrinex.library.AnalyzeActivity;
import com.evrinex.library.util.RemoteApi;

class ResetAnalyzeRunnable implements Runnable {
    final CubeAnalysisRenderer renderer;

    ResetAnalyzeRunnable (CubeAnalysisRenderer r)
    {
        renderer=r;
    }
    
    
    public void run() {
        RemoteApi.getInstance().dismissProgressDialog();
        if (renderer.m_activity instanceof AnalyzeActivity)
        {
            // Clearing the flag after reset keeps later runs of this Runnable from resetting
            // again.
            if ((((AnalyzeActivity)renderer.m_activity).pendingReset))
            {
                ((AnalyzeActivity)renderer.m_activity).reset();
                ((AnalyzeActivity)renderer.m_activity).pendingReset = false;
            }

        }        
        
    }
}
