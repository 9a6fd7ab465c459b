/*
 * Handles the cancel button of the analyze screen by putting the application state back to the
 * snapshot held in the activity's saved fields, then closing the activity with RESULT_CANCELED.
 * When the analyze step has not completed, it first logs the cancel with its image source and, for
 * camera sources, starts the camera screen again. The restore copies every saved array and point,
 * so AppState and the activity never share the same instances. Each null snapshot clears its
 * target.
 */
package com.evrinex.library;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.lannonia.core.Point3D;

import java.util.Arrays;

class AnalyzeCancelListener implements OnClickListener {

    //region Private Variables
    final AnalyzeActivity activity;
    //endregion

    //region Constructors
    AnalyzeCancelListener(AnalyzeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(View clickedView) {
        if (!activity.analyzeCompleted) {
            // The source tag joins a prefix with imageSource, e.g. a camera source named front
            // gives "Camera/front"; the third slot of the event is left null.
            AnalyticsLogger.logDeviceEvent(new String[]{
                    "Analyze Cancelled",
                    (activity.fromCamera ? "Camera/"
                            : "Other/")
                            + activity.imageSource,
                    null});

            if (activity.fromCamera) {
                // Camera sources get a new CameraActivity started before this activity finishes,
                // so the user lands in the camera again.
                Intent cameraIntent = new Intent(
                        activity,
                        CameraActivity.class);
                activity.startActivityForResult(
                        cameraIntent, 0);
            }

            activity.setResult(Activity.RESULT_CANCELED);
            activity.finish();
        }

        // Arrays.copyOf with the full length gives AppState its own array, so later edits in
        // either place do not reach the other.
        if (activity.savedCubeCorners != null)
            AppState.setCubeCorners(Arrays.copyOf(
                    activity.savedCubeCorners,
                    activity.savedCubeCorners.length));

        else
            AppState.setCubeCorners((Point3D[]) null);

        if (activity.savedAnalyzedCubeCorners != null)
            AppState.setAnalyzedCubeCorners(Arrays.copyOf(
                    activity.savedAnalyzedCubeCorners,
                    activity.savedAnalyzedCubeCorners.length));

        else
            AppState.setAnalyzedCubeCorners((Point3D[]) null);
        // Scalar values are restored by plain assignment; only the zoom goes through a setter.
        AppState.verticalFov = activity.savedVerticalFov;
        AppState.horizontalFov = activity.savedHorizontalFov;
        AppState.setZoom(activity.savedZoom);
        AppState.scale = activity.savedScale;
        if (activity.savedValues != null)
            AppState.setValues(Arrays.copyOf(
                    activity.savedValues,
                    activity.savedValues.length));

        else
            AppState.setValues((float[]) null);

        // A new Point3D built from the saved one is stored, so AppState never holds the activity's
        // own instance.
        if (activity.savedAnimB != null)
            AppState.setAnimB(new Point3D(
                    activity.savedAnimB));
        else
            AppState.setAnimB((Point3D) null);

        if (activity.savedAnimA != null)
            AppState.setAnimA(new Point3D(
                    activity.savedAnimA));
        else
            AppState.setAnimA((Point3D) null);

        if (activity.savedSceneState != null)
            activity.sceneView.state = Arrays.copyOf(
                    activity.savedSceneState,
                    activity.savedSceneState.length);

        else
            activity.sceneView.state = null;
        AppState.ready = activity.savedReady;
        // RESULT_CANCELED and finish are applied whether or not the analyze step completed.
        activity.setResult(Activity.RESULT_CANCELED);
        AnalyticsLogger.logMixPanelEvent("Real Scale Wizard", new String[]{"Wizard Finished", "Canceled"});
        activity.finish();
    }
    //endregion
}
