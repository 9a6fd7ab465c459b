package com.evrinex.library;

import android.view.View;

/**
 * Closes the overlay. The touch listener is removed first so later touches cannot trigger the
 * close again.
 */
class RealScaleDismissClickListener
    implements android.view.View.OnClickListener
{

    final RealScaleActivity activity;

    RealScaleDismissClickListener(RealScaleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.overlayLayout.setOnTouchListener(null);
        activity.dismissOverlay();
    }
}
