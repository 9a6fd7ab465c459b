package com.evrinex.library;

import android.widget.TextView;

/**
 * FullScreenFadeRemoveRunnable
 */
class FullScreenFadeRemoveRunnable implements Runnable
{
    /**
     * Reference to the primary (outer) class.
     */
    final FullScreenFadeListener listener;
    
    private final TextView view;
    
    /**
     * @param listenerArg listener
     * @param viewArg view
     */
    @SuppressWarnings("javadoc")
    FullScreenFadeRemoveRunnable(FullScreenFadeListener listenerArg, TextView viewArg)
    {
        listener = listenerArg;
        view = viewArg;
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        // Removes the faded text view from the activity's root layout; posted after onAnimationEnd
        // returns.
        listener.activity.rootLayout.removeView(view);
    }
    
}
