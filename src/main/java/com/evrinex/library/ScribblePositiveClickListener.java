/*
 * Returns the paint view to painting mode, the reverse of the erase listener: the paint button is
 * disabled and erase is enabled. Unlike erase, there is no painted check.
 */
package com.evrinex.library;

import android.view.View;

class ScribblePositiveClickListener
    implements android.view.View.OnClickListener
{

    final ScribbleActivity activity;

    ScribblePositiveClickListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.paintView.setIsPositive(true);
        activity.eraseButton.setEnabled(true);
        activity.paintButton.setEnabled(false);
    }
}
