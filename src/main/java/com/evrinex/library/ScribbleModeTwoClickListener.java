/*
 * Selects brush type 2, has the activity apply the new type, then brings up the first panel, as
 * the other brush mode listeners do.
 */
package com.evrinex.library;

import android.view.View;

class ScribbleModeTwoClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleModeTwoClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.brushType = 2;
        activity.updateBrushType();
        activity.showPanel(activity.firstPanel);
    }
}
