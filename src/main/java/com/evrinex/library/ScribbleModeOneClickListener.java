/*
 * Selects brush type 1, lets the activity apply it, and shows the first panel; the zero and two
 * listeners differ only in the type value.
 */
package com.evrinex.library;

import android.view.View;

class ScribbleModeOneClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleModeOneClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.brushType = 1;
        activity.updateBrushType();
        activity.showPanel(activity.firstPanel);
    }
}
