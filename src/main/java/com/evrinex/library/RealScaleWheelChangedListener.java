/*
 * Receives wheel value changes but takes no action; the scroll listener recomputes the scale when
 * scrolling finishes.
 */
package com.evrinex.library;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

class RealScaleWheelChangedListener
    implements OnWheelChangedListener
{

    final RealScaleActivity activity;

    RealScaleWheelChangedListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue)
    {
    }
}
