package com.evrinex.library;

import android.widget.TextView;

/**
 * FullScreenRemoveViewRunnable
 */
class FullScreenRemoveViewRunnable implements Runnable
{
    
    /**
     * Reference to the primary (outer) class.
     */
    final FullScreenOverlayListener listener;
    
    private final TextView view;
    
    /**
     * @param listenerArg listener
     * @param viewArg view
     */
    @SuppressWarnings("javadoc")
    FullScreenRemoveViewRunnable(FullScreenOverlayListener listenerArg, TextView viewArg)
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
        // Removes the temporary text view from the activity's root layout, reaching the activity
        // through the listener.
        listener.activity.rootLayout.removeView(view);
    }
}
