/*
 * Sets the paint opacity from the slider when the user releases it, provided painting has begun.
 * Progress is divided by 100, so 75 becomes 0.75.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

import android.widget.SeekBar;

class ScribbleOpacitySeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final ScribbleActivity activity;
    private float progressValueAlpha;

    ScribbleOpacitySeekListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
        // Full opacity until the slider first reports progress.
        progressValueAlpha = 1.0F;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        progressValueAlpha = (float)progress / 100F;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if(activity.painted)
        {
            PaintSession.setOpacity(progressValueAlpha);
            activity.refreshAdjustments();
        }
    }
}
