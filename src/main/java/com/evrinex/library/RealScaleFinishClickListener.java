/*
 * Completes the real-scale wizard. It commits the analyzed corners to AppState and stores the
 * chosen scale as the zoom. Then it either returns to the calling tool with result 25, or opens
 * ToolActivity and finishes with result 35; a finish event is logged in both cases.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;

class RealScaleFinishClickListener
    implements android.view.View.OnClickListener
{

    final RealScaleActivity activity;

    RealScaleFinishClickListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // Copies the points saved by the analyze step into the cube corners.
        if(activity.renderer.m_boxCorners != null)
        {
            AppState.setCubeCorners(AppState.getAnalyzedCubeCorners());
        }
        if(activity.fromTool)
        {
            // The old zoom is saved in AppState.scale before it is overwritten with this
            // activity's scale.
            AppState.scale = AppState.getZoom();
            AppState.setZoom((float)activity.scale);
            activity.setResult(25);
            activity.finish();
        } else
        {
            AppState.setZoom((float)activity.scale);
            Intent intent = new Intent(activity, ToolActivity.class);
            if(activity.fromTool)
            {
                intent.putExtra("source", "tool");
            } else
            {
                intent.putExtra("source", "gallery");
            }
            // The result is set before finish() so that the caller of this activity receives 35.
            activity.setResult(35);
            activity.startActivityForResult(intent, 0);
            activity.finish();
        }
        // This runs after finish(); finish only schedules the close, so the event is still logged.
        AnalyticsLogger.logMixPanelEvent("Real Scale Wizard", new String[] {
            "Wizard Finished", "Done"
        });
    }
}
