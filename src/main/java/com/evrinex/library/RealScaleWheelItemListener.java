/*
 * Scrolls a tapped wheel to the tapped item with animation, instead of jumping straight to it.
 */
package com.evrinex.library;

import kankan.wheel.widget.OnWheelClickedListener;
import kankan.wheel.widget.WheelView;

class RealScaleWheelItemListener
    implements OnWheelClickedListener
{

    final RealScaleActivity activity;

    RealScaleWheelItemListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClicked(WheelView wheel, int itemIndex)
    {
        wheel.setCurrentItem(itemIndex, true);
    }
}
