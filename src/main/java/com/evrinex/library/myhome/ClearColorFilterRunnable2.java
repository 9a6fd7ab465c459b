/*
 * Runnable that removes the color filter from a view's background, undoing the brief darkening
 * applied when an actor image is tapped.
 */
package com.evrinex.library.myhome;

import android.view.View;

class ClearColorFilterRunnable2 implements Runnable
{
    final ActorClickListener owner;
    private final View view;
    
    ClearColorFilterRunnable2(ActorClickListener owner, View view)
    {
        this.owner=owner;
        this.view = view;
    }

    
    @Override
    public void run() {
        try {
            // Any exception thrown while clearing the filter is swallowed.
            this.view.getBackground().setColorFilter(null);
        } catch (Exception e) {
            //errors on background
        }
    }
}
