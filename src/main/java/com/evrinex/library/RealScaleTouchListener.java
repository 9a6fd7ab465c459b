package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * Drags a handle button and tracks the last raw screen position between move events.
 */
class RealScaleTouchListener
    implements android.view.View.OnTouchListener
{

    final RealScaleActivity activity;

    RealScaleTouchListener(RealScaleActivity realscaleactivity)
    {
        super();
        activity = realscaleactivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionevent)
    {
        // Actions 0 and 5 are ACTION_DOWN and ACTION_POINTER_DOWN. They set the origin for the
        // first move delta.
        if(motionevent.getAction() == 0 || motionevent.getAction() == 5)
        {
            activity.lastTouchX = motionevent.getRawX();
            activity.lastTouchY = motionevent.getRawY();
        }
        // Action 2 is ACTION_MOVE.
        if(motionevent.getAction() == 2)
        {
            float f = motionevent.getRawX();
            float f1 = motionevent.getRawY();
            float deltaX = f - activity.lastTouchX;
            float deltaY = f1 - activity.lastTouchY;
            // A move with no change in either direction is not passed to the renderer, but the
            // last position still advances below.
            if(deltaX != 0.0F || deltaY != 0.0F)
            {
                activity.hideInfo();
                view.postInvalidate();
                // Visibility 4 (INVISIBLE) hides the panel while dragging.
                activity.measurementPanel.setVisibility(4);
                activity.renderer.updateDrag(f, f1, deltaX, deltaY, (ImageButton)view, activity.scale);
            }
            activity.lastTouchX = f;
            activity.lastTouchY = f1;
        }
        // Action 1 is ACTION_UP. It shows the panel again and refreshes the measurement.
        if(motionevent.getAction() == 1)
        {
            activity.measurementPanel.setVisibility(0);
            activity.updateMeasurement();
        }
        // Returning false leaves the event unconsumed for the button.
        return false;
    }
}
