/*
 * Switches the paint view to erasing, but only once painting has started; before the first stroke
 * it only shows an error toast. In erase mode the erase button is disabled and the paint button is
 * enabled.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AppUtils;

class ScribbleEraseClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribbleEraseClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        if(!activity.painted)
        {
            AppUtils.showToastResource(AppResources.StringResources.error_when_erase_wall_before_paint, activity, false);
            return;
        } else
        {
            activity.paintView.setIsPositive(false);
            activity.paintButton.setEnabled(true);
            activity.eraseButton.setEnabled(false);
            return;
        }
    }
}
