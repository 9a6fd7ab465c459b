/*
 * Removes a given TextView from the host activity's designStreamFrameLayout, reached through the
 * LikeAnimationListener's adapter. That is the same layout showLikeAnimation adds its floating
 * like icon to.
 */
package com.evrinex.library;

import android.widget.TextView;

/**
 * LikeRemoveViewRunnable
 */
class LikeRemoveViewRunnable implements Runnable
{
    /**
     * Reference to primary (outer) class.
     */
    final LikeAnimationListener listener;
    
    private final TextView view;
    
    LikeRemoveViewRunnable(LikeAnimationListener listenerArg, TextView viewArg)
    {
        listener = listenerArg;
        view = viewArg;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run()
    {
        listener.adapter.activity.designStreamFrameLayout.removeView(view);
    }
}
