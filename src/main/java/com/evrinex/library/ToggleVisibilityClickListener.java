/*
 * Flips the controls on each click: if the controls container is visible they are hidden, and if
 * it is invisible or gone they are shown.
 */
package com.evrinex.library;

import android.view.View;

class ToggleVisibilityClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    ToggleVisibilityClickListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        FullScreenActivity.setControlsVisible(activity, !(activity.controlsContainer.getVisibility() == View.VISIBLE));
    }
}
