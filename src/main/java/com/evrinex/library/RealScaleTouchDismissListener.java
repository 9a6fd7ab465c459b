/*
 * Dismisses the overlay on any touch: it detaches itself from the overlay and simulates a click on
 * the close button, if one exists. Returning true consumes the touch.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

class RealScaleTouchDismissListener
    implements android.view.View.OnTouchListener
{

    final RealScaleActivity activity;

    RealScaleTouchDismissListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        activity.overlayLayout.setOnTouchListener(null);
        if(activity.overlayCloseButton != null)
        {
            activity.overlayCloseButton.performClick();
        }
        return true;
    }
}
