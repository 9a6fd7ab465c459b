/*
 * Shows the activity's third panel when its button is tapped, by passing that panel to showPanel.
 */
package com.evrinex.library;

import android.view.View;

class ScribbleSelectDClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleSelectDClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.showPanel(activity.thirdPanel);
    }
}
