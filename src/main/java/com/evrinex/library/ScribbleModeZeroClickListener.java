/*
 * Selects brush type 0, has the activity apply it through updateBrushType, and returns the view to
 * the first panel.
 */
package com.evrinex.library;

import android.view.View;

class ScribbleModeZeroClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleModeZeroClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.brushType = 0;
        activity.updateBrushType();
        activity.showPanel(activity.firstPanel);
    }
}
