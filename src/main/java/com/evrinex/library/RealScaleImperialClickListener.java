/*
 * Switches the real-scale measurement from metric to imperial when the imperial button is tapped.
 * It converts the stored values, moves both wheels to the feet and inches adapters, refreshes the
 * measurement and unit labels, and swaps which unit button is enabled. A tap while already
 * imperial does nothing.
 */
package com.evrinex.library;

import android.view.View;

class RealScaleImperialClickListener
    implements android.view.View.OnClickListener
{

    final RealScaleActivity activity;

    RealScaleImperialClickListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if(activity.isMetric)
        {
            activity.convertToImperial();
            activity.isMetric = false;
            if(activity.majorWheel != null)
            {
                activity.majorWheel.setViewAdapter(activity.feetAdapter);
                // The first feet item stands for one foot, so a majorValue of 3 feet selects item
                // 2.
                activity.majorWheel.setCurrentItem(activity.majorValue - 1, false);
            }
            if(activity.minorWheel != null)
            {
                activity.minorWheel.setViewAdapter(activity.inchesAdapter);
                activity.minorWheel.setCurrentItem(activity.minorValue, false);
            }
            activity.updateMeasurement();
            activity.metricButton.setEnabled(true);
            activity.imperialButton.setEnabled(false);
            activity.majorUnitLabel.setText(activity.getResources().getString(AppResources.StringResources.real_scale_ft));
            activity.minorUnitLabel.setText(activity.getResources().getString(AppResources.StringResources.real_scale_inch));
        }
    }
}
