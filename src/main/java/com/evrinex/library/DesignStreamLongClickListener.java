/*
 * Darkens a design image held in a long press by applying the adapter's shared darkenFilter to its
 * background, when it has one. Returning false leaves the long press unconsumed, so releasing it
 * can still trigger the image's click handler; the stream's touch listener clears the filter on
 * release or cancel.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.ImageView;

/**
 * DesignStreamLongClickListener
 */
class DesignStreamLongClickListener implements View.OnLongClickListener
{
    /**
     * Reference to primary (outer) class.
     */
    final DesignStreamAdapter adapter;
    
    DesignStreamLongClickListener(DesignStreamAdapter adapterArg)
    {
        adapter = adapterArg;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(View v)
    {
        if (((ImageView) v).getBackground() != null)
        {
            ((ImageView) v).getBackground().setColorFilter(DesignStreamAdapter.darkenFilter);
        }
        
        return false;
    }
}
