package com.evrinex.library;

import android.widget.SeekBar;

/**
 * Sets the brush thickness and its previews.
 */
class ScribbleWidthSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final ScribbleActivity activity;

    ScribbleWidthSeekListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Thicknesses below 5 are ignored
        if(i >= 5)
        {
            activity.brushThickness = i;
            // Previews show half the thickness, so 30 gives 15.
            activity.thirdBrushPreview.setWidth(activity.brushThickness / 2);
            activity.secondBrushPreview.setWidth(activity.brushThickness / 2);
            activity.firstBrushPreview.setWidth(activity.brushThickness / 2);
            activity.paintView.setThickness(activity.brushThickness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
