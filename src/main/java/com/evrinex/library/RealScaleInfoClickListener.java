/*
 * Toggles the real-scale info popup on each tap. A null infoPopup means none is showing, so it is
 * shown using the inflater captured at construction; otherwise it is hidden.
 */
package com.evrinex.library;

import android.view.LayoutInflater;
import android.view.View;

class RealScaleInfoClickListener
    implements android.view.View.OnClickListener
{

    final RealScaleActivity activity;
    private final LayoutInflater inflater;

    RealScaleInfoClickListener(RealScaleActivity activity, LayoutInflater inflater)
    {
        super();
        this.activity = activity;
        this.inflater = inflater;
    }

    @Override
    public void onClick(View view)
    {
        if(activity.infoPopup == null)
        {
            activity.showInfo(inflater);
            return;
        } else
        {
            activity.hideInfo();
            return;
        }
    }
}
