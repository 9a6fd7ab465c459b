package com.evrinex.library;

/**
 * FullScreenRunnable
 */
class FullScreenRunnable implements Runnable
{
    
    /**
     * Reference to the primary (outer) class.
     */
    final FullScreenActivity activity;
    
    /**
     * @param activityArg activity
     */
    FullScreenRunnable(FullScreenActivity activityArg)
    {
        activity = activityArg;
    }
    
    /*
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Refreshes the activity's views at the time the runnable is run.
        activity.refreshViews();
    }
    
}
