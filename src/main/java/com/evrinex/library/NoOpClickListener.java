/*
 * Does nothing when clicked, so a view given this listener has a click handler with no effect.
 */
package com.evrinex.library;

import android.view.View;

class NoOpClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;
    NoOpClickListener(FullScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) { }
}
