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

    RealScaleTouchListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // A finger down sets the origin for the first move delta.
        if(event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_POINTER_DOWN)
        {
            activity.lastTouchX = event.getRawX();
            activity.lastTouchY = event.getRawY();
        }
        if(event.getAction() == MotionEvent.ACTION_MOVE)
        {
            float rawX = event.getRawX();
            float rawY = event.getRawY();
            float deltaX = rawX - activity.lastTouchX;
            float deltaY = rawY - activity.lastTouchY;
            // A move with no change in either direction is not passed to the renderer, but the
            // last position still advances below.
            if(deltaX != 0.0F || deltaY != 0.0F)
            {
                activity.hideInfo();
                view.postInvalidate();
                // The panel is hidden while dragging.
                activity.measurementPanel.setVisibility(View.INVISIBLE);
                activity.renderer.updateDrag(rawX, rawY, deltaX, deltaY, (ImageButton)view, activity.scale);
            }
            activity.lastTouchX = rawX;
            activity.lastTouchY = rawY;
        }
        // A finger up shows the panel again and refreshes the measurement.
        if(event.getAction() == MotionEvent.ACTION_UP)
        {
            activity.measurementPanel.setVisibility(View.VISIBLE);
            activity.updateMeasurement();
        }
        // Returning false leaves the event unconsumed for the button.
        return false;
    }
}
