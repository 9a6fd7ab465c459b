/*
 * Forwards a tap on its button to RealScaleActivity.update() and does nothing else.
 */
package com.evrinex.library;

import android.view.View;

class RealScaleUpdateClickListener
    implements android.view.View.OnClickListener
{

    final RealScaleActivity activity;

    RealScaleUpdateClickListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.update();
    }
}
