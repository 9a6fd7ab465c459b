/*
 * Switches the measurement back to metric when the metric button is tapped. It converts the stored
 * values, installs the meter and centimeter adapters, refreshes the measurement and unit labels,
 * and disables the metric button. Nothing happens if metric is already active.
 */
package com.evrinex.library;

import android.view.View;

class RealScaleMetricClickListener
    implements android.view.View.OnClickListener
{

    final RealScaleActivity activity;

    RealScaleMetricClickListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if(!activity.isMetric)
        {
            activity.convertToMetric();
            activity.isMetric = true;
            if(activity.majorWheel != null)
            {
                activity.majorWheel.setViewAdapter(activity.metersAdapter);
                activity.majorWheel.setCurrentItem(activity.majorValue, false);
            }
            if(activity.minorWheel != null)
            {
                // With zero meters the minor wheel uses the offset adapter, whose first item
                // stands for 30 cm, so a minorValue of 45 selects item 15. Otherwise minorValue is
                // the item index as it is.
                if(activity.majorValue != 0)
                {
                    activity.minorWheel.setViewAdapter(activity.centimetersAdapter);
                    activity.minorWheel.setCurrentItem(activity.minorValue, false);
                } else
                {
                    activity.minorWheel.setViewAdapter(activity.offsetCentimetersAdapter);
                    activity.minorWheel.setCurrentItem(activity.minorValue - 30, false);
                }
            }
            activity.updateMeasurement();
            activity.metricButton.setEnabled(false);
            activity.imperialButton.setEnabled(true);
            activity.majorUnitLabel.setText(activity.getResources().getString(AppResources.StringResources.real_scale_m));
            activity.minorUnitLabel.setText(activity.getResources().getString(AppResources.StringResources.real_scale_cm));
        }
    }
}
