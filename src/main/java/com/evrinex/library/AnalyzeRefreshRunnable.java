/*
 * Wraps the analysis screen's refresh call as a Runnable, so it can be posted to a handler or a
 * thread and run later.
 */
package com.evrinex.library;

class AnalyzeRefreshRunnable implements Runnable
{
    final AnalyzeActivity activity;

    AnalyzeRefreshRunnable(AnalyzeActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.refreshAnalysis();
    }
}
