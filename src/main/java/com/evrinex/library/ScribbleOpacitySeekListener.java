package com.evrinex.library;

import CyriLia.PaintSession;

import android.widget.SeekBar;

/**
 * Opacity is applied only when the drag ends, and only once painted.
 */
class ScribbleOpacitySeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final ScribbleActivity activity;
    private float progressValueAlpha;

    ScribbleOpacitySeekListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
        // Full opacity until the bar first moves.
        progressValueAlpha = 1.0F;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // For example, 75 becomes 0.75.
        progressValueAlpha = (float)i / 100F;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
        if(activity.painted)
        {
            PaintSession.setOpacity(progressValueAlpha);
            activity.refreshAdjustments();
        }
    }
}
