/*
 * Handles the tap that leaves the analyze step. It copies the renderer's five box corners into
 * AppState, and any null corner is replaced with a default Point3D and reported as a non-fatal
 * error. It then hands the renderer itself to AppState.analysisRenderer and opens
 * RealScaleActivity. The copy runs while holding the renderer's monitor, so other code that locks
 * the same renderer cannot change the corners in the middle of it.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.HomeStylerUtils;
import com.lannonia.core.Point3D;

class AnalyzeNextClickListener
    implements android.view.View.OnClickListener
{

    final AnalyzeActivity activity;

    AnalyzeNextClickListener(AnalyzeActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        // The button is disabled before any other work, and nothing in this listener turns it back
        // on.
        activity.nextButton.setEnabled(false);
        synchronized(activity.renderer)
        {
            if(activity.renderer.m_boxCorners != null)
            {
                // A fresh five-slot array replaces the earlier analyzed corners; when m_boxCorners
                // is null this whole block is skipped and the previous array stays in AppState.
                AppState.setAnalyzedCubeCorners(new Point3D[5]);
                for(int i = 0; i < 5; i++)
                {
                    if(activity.renderer.m_boxCorners[i] != null)
                    {
                        AppState.getAnalyzedCubeCorners()[i] = new Point3D(activity.renderer.m_boxCorners[i]);
                    } else
                    {
                        // Replace the missing point and report it without crashing
                        activity.renderer.m_boxCorners[i] = new Point3D();
                        AppState.getAnalyzedCubeCorners()[i] = new Point3D();
                        StringBuilder errorReport = new StringBuilder();
                        errorReport.append("m_renderer.points point ").append(i).append(" is null!");
                        try
                        {
                            // getExtras() can be null here; the exception is caught so the report
                            // is still sent with the remaining fields.
                            errorReport.append("Source: " + activity.getIntent().getExtras().get("from"));
                        }
                        catch(Exception exception)
                        {
                            exception.printStackTrace();
                        }
                        errorReport.append("Background: " + String.valueOf(activity.background)).append("savedInstanceStateIsNull: " + activity.savedInstanceStateIsNull).append(System.currentTimeMillis() - activity.startTime).append("ms").append(HomeStylerUtils.arrayToString(activity.renderer.m_boxCorners, "m_renderer.points"));
                        HomeStylerUtils.reportError(new Exception("ERROR IN AnalyzeActivity. NOT A CRASH!"), errorReport.toString());
                    }
                }
            }
        }
        AppState.analysisRenderer = activity.renderer;
        Intent intent = new Intent(activity, RealScaleActivity.class);
        // The "from" extra records whether this activity was opened from the tool or from the
        // gallery.
        if(activity.fromTool)
        {
            intent.putExtra("from", "tool");
        } else
        {
            intent.putExtra("from", "gallery");
        }
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(AppResources.AnimResources.slide_in_left, AppResources.AnimResources.slide_out_left);
    }
}
