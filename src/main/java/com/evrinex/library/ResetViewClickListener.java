/*
 * Toggles the like on the activity, then refreshes the like button and the counters.
 */
package com.evrinex.library;

import android.view.View;

class ResetViewClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    ResetViewClickListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.toggleLike();
        // The button and counters are updated after the toggle, so they read the new state.
        activity.updateLikeButton();
        activity.updateCounters();
    }
}
