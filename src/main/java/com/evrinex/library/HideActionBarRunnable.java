/*
 * Hides the action bar only if it is showing and drops the top padding that ShowActionBarRunnable
 * adds; when the bar is already hidden, it does nothing.
 */
package com.evrinex.library;

class HideActionBarRunnable implements Runnable
{
    final FullScreenActivity activity;
    HideActionBarRunnable(FullScreenActivity activity) { this.activity = activity; }

    @Override
    public void run()
    {
        if (activity.getSupportActionBar().isShowing()) {
            activity.toggleActionBar();
            activity.layoutHolder.contentView.setPadding(0, 0, 0, 0);
        }
    }
}
