/*
 * Applies the width slider as the brush thickness on every progress change, without waiting for
 * release; the three brush previews show half the thickness.
 */
package com.evrinex.library;

import android.widget.SeekBar;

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
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Thicknesses below 5 are ignored
        if(progress >= 5)
        {
            activity.brushThickness = progress;
            // Integer division: a thickness of 15 gives previews 7 wide.
            activity.thirdBrushPreview.setWidth(activity.brushThickness / 2);
            activity.secondBrushPreview.setWidth(activity.brushThickness / 2);
            activity.firstBrushPreview.setWidth(activity.brushThickness / 2);
            activity.paintView.setThickness(activity.brushThickness);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
