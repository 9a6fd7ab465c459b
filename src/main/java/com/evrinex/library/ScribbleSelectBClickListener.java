/*
 * Shows the activity's first panel on tap; the brush mode listeners show this same panel after
 * changing the brush type.
 */
package com.evrinex.library;

import android.view.View;

class ScribbleSelectBClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleSelectBClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.showPanel(activity.firstPanel);
    }
}
