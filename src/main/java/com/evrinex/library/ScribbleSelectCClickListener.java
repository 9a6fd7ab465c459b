/*
 * Shows the activity's second panel when its button is tapped, by passing that panel to showPanel.
 */
package com.evrinex.library;

import android.view.View;

class ScribbleSelectCClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleSelectCClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.showPanel(activity.secondPanel);
    }
}
