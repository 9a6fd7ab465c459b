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
        // A finger down sets the origin for the first move delta.
        if(motionevent.getAction() == MotionEvent.ACTION_DOWN || motionevent.getAction() == MotionEvent.ACTION_POINTER_DOWN)
        {
            activity.lastTouchX = motionevent.getRawX();
            activity.lastTouchY = motionevent.getRawY();
        }
        if(motionevent.getAction() == MotionEvent.ACTION_MOVE)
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
                // The panel is hidden while dragging.
                activity.measurementPanel.setVisibility(View.INVISIBLE);
                activity.renderer.updateDrag(f, f1, deltaX, deltaY, (ImageButton)view, activity.scale);
            }
            activity.lastTouchX = f;
            activity.lastTouchY = f1;
        }
        // A finger up shows the panel again and refreshes the measurement.
        if(motionevent.getAction() == MotionEvent.ACTION_UP)
        {
            activity.measurementPanel.setVisibility(View.VISIBLE);
            activity.updateMeasurement();
        }
        // Returning false leaves the event unconsumed for the button.
        return false;
    }
}
