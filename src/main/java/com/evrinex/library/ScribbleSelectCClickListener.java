package com.evrinex.library;

import android.view.View;

/**
 * Shows the second panel.
 */
class ScribbleSelectCClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleSelectCClickListener(ScribbleActivity scribbleactivity)
    {
        super();
        activity = scribbleactivity;
    }

    @Override
    public void onClick(View view)
    {
        activity.showPanel(activity.secondPanel);
    }
}
