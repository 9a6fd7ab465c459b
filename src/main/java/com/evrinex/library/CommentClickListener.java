/*
 * Handles taps on a design-stream comment button. When offline it only shows the no-connection
 * message. Otherwise it reads the Item stored on the button, flags pending analytics on the host
 * activity, opens that item full screen and logs an analytics event.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.Item;

/**
 * CommentClickListener
 */
class CommentClickListener implements View.OnClickListener
{
    /**
     * Reference to primary (outer) class.
     */
    final DesignStreamAdapter adapter;
    
    CommentClickListener(DesignStreamAdapter adapterArg)
    {
        adapter = adapterArg;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v)
    {
        if (!AppState.isOnline())
        {
            AppUtils.showNoConnectionMessage(adapter.activity);
            
            return;
        }
        
        // comment
        Item item = (Item) v.getTag(IdResources.itemId);
        // The Item read above is the one DesignStreamAdapter.getView tags onto each comment button
        // when it binds a row.
        adapter.activity.pendingAnalytics = true;
        HomeStylerUtils.openFullScreen(adapter.activity, item, true, true, adapter.activity.itemsType,
                "designs stream", false);
        AnalyticsLogger.logFlurryEvent("design comment click");
    }
}
