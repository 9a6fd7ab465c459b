/*
 * Recomputes the real-scale factor whenever a wheel stops scrolling. It picks the centimeter
 * adapter for the metric case, then reads both wheels into majorValue and minorValue. Those are
 * converted to meters and divided by the on-screen line length, and the measurement is refreshed.
 */
package com.evrinex.library;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

class RealScaleWheelScrollListener
    implements OnWheelScrollListener
{

    final RealScaleActivity activity;

    RealScaleWheelScrollListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onScrollingFinished(WheelView wheel)
    {
        // Landing the meters wheel on 0 swaps in the offset centimeter adapter and resets it to
        // its first item, which reads as 30 cm.
        if(activity.isMetric && activity.majorWheel.getCurrentItem() == 0 && wheel == activity.majorWheel)
        {
            activity.minorWheel.setViewAdapter(activity.offsetCentimetersAdapter);
            activity.minorWheel.setCurrentItem(0, false);
        } else
        if(activity.isMetric && activity.majorWheel.getCurrentItem() != 0)
        {
            activity.minorWheel.setViewAdapter(activity.centimetersAdapter);
        }
        activity.majorValue = activity.majorWheel.getCurrentItem();
        activity.minorValue = activity.minorWheel.getCurrentItem();
        if(activity.isMetric)
        {
            // With zero meters the centimeter wheel starts at 30
            if(activity.majorValue == 0)
            {
                activity.minorValue += 30;
            }
            // Example: 1 m and 50 cm with a line length of 2 gives (1 + 0.5) / 2 = 0.75.
            activity.scale = ((double)activity.majorValue + (double)activity.minorValue / 100D) / activity.getLineLength();
        } else
        {
            // The first feet wheel item stands for one foot
            activity.majorValue++;
            // Example: feet item 4 becomes 5 ft; with 6 in that is 5 * 0.3048 + 6 * 0.0254 =
            // 1.6764 m before dividing.
            activity.scale = ((double)activity.majorValue * 0.3048D + (double)activity.minorValue * 0.0254D) / activity.getLineLength();
        }
        activity.updateMeasurement();
    }

    @Override
    public void onScrollingStarted(WheelView wheel)
    {
    }
}
