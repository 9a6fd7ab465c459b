package com.evrinex.library;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * DesignStreamTouchListener
 */
class DesignStreamTouchListener implements View.OnTouchListener
{
    /**
     * Reference to primary (outer) class.
     */
    final DesignStreamAdapter adapter;
    
    DesignStreamTouchListener(DesignStreamAdapter adapterArg)
    {
        adapter = adapterArg;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
         Drawable background = ((ImageView) v).getBackground();
        if (background != null)
        {
            ImageView imageView = (ImageView) v;
            
            // A released or cancelled gesture clears the darken filter set on long click.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    imageView.getBackground().setColorFilter(null);
                    break;
            }
        }
        
        // Returning false leaves the event unconsumed, so click and long-click handling still run.
        return false;
    }
}
