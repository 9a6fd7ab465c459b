/*
 * Shows the action bar only if it is hidden, and pads the content's top by the action bar's height
 * so the content starts below the bar.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppUtils;

class ShowActionBarRunnable implements Runnable
{
    final FullScreenActivity activity;
    ShowActionBarRunnable(FullScreenActivity activity) { this.activity = activity; }

    @Override
    public void run()
    {
        if (!activity.getSupportActionBar().isShowing()) {
            activity.toggleActionBar();
            activity.layoutHolder.contentView.setPadding(0, AppUtils.getActionBarHeight(activity), 0, 0);
        }
    }
}
