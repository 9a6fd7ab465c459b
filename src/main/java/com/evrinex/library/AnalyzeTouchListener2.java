/*
 * Tracks a finger dragging over a view and passes each movement to the host activity's drawPoints,
 * keeping its state in fields on AnalyzeActivity. A down event stores the touched view's tag as
 * the selected tag and records the raw screen position. A move event computes the offset from that
 * stored position, applies it, and then stores the new position. An up event clears the selection.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

import com.evrinex.library.util.Logger;

class AnalyzeTouchListener2 implements View.OnTouchListener
{
    final AnalyzeActivity activity;

    AnalyzeTouchListener2(AnalyzeActivity activityArg)
    {
        activity = activityArg;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        try
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
            {
                activity.selectedTag = v.getTag().toString();
                activity.lastRawX = event.getRawX();
                activity.lastRawY = event.getRawY();
            }
            else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_POINTER_UP)
            {
                activity.selectedTag = null;
            }

            if (event.getAction() == MotionEvent.ACTION_MOVE)
            {
                float x = event.getRawX();
                float y = event.getRawY();
                // Offsets come from raw screen coordinates measured against the last stored
                // position; e.g. a stored 100,200 and a current 110,195 give deltaX 10 and deltaY
                // -5.
                float deltaX = x - activity.lastRawX;
                float deltaY = y - activity.lastRawY;
                // The redraw is only scheduled here, so it takes effect after movePoint below has
                // run in this same call.
                activity.canvasView.postInvalidate();
                // A move with no change in either direction is not applied, but the last position
                // still advances.
                if (deltaX != 0 || deltaY != 0)
                {
                    activity.drawPoints.movePoint(x, y, deltaX, deltaY, activity.selectedTag);
                }
                activity.lastRawX = x;
                activity.lastRawY = y;
            }
            Logger.logError("AUTODESK", "arrow");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        // Returning false passes every event on to the view's own onTouchEvent.
        return false;
    }
}
