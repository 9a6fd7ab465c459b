/*
 * Applies the brightness slider to the paint session only when the user releases the slider, and
 * only after painting has begun. Progress changes during the drag are only remembered.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

import android.widget.SeekBar;

import com.evrinex.library.util.Logger;

class ScribbleBrightnessSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    final ScribbleActivity activity;
    private int progressValueBrightness;

    ScribbleBrightnessSeekListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
        // Starts at 0, the middle of the brightness range, until the slider reports a change.
        progressValueBrightness = 0;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress 0..200 maps to brightness -100..100
        progressValueBrightness = progress - 100;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Before any painting the stored value is kept. For example, progress 150 stays stored as
        // 50 and is applied at the next release after painting starts.
        if(activity.painted)
        {
            Logger.logDebug("x86", (new StringBuilder("before PaintSession.setBrightness(progressValueBrightness);")).append(System.currentTimeMillis()).toString());
            PaintSession.setBrightness(progressValueBrightness);
            Logger.logDebug("x86", (new StringBuilder("after PaintSession.setBrightness(progressValueBrightness);")).append(System.currentTimeMillis()).toString());
            // The activity is asked to refresh once the session brightness has changed.
            activity.refreshAdjustments();
        }
    }
}
