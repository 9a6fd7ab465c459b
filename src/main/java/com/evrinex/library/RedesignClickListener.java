/*
 * Starts a redesign of a tapped design once its picture is shown. It reads the item and the tile
 * image from the tags getView set on the button, and does nothing while that image has no
 * background. Otherwise it logs two analytics events, shows a progress dialog, and either passes
 * the item's stored redesignResponse straight to the activity's setResult with a path, or requests
 * one through RemoteApi.getProfessionals.
 */
package com.evrinex.library;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;

/**
 * RedesignClickListener
 */
class RedesignClickListener implements View.OnClickListener
{
    /**
     * Reference to primary (outer) class.
     */
    final DesignStreamAdapter adapter;
    
    RedesignClickListener(DesignStreamAdapter adapterArg)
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
        Item item = (Item) v.getTag(IdResources.itemId);
        ImageView image = (ImageView) v.getTag(IdResources.itemImage);
        
        // The tile image's background must be null or a BitmapDrawable here; null makes the tap do
        // nothing.
        BitmapDrawable bitmap = (BitmapDrawable) image.getBackground();
        if (bitmap != null)
        {
            AnalyticsLogger.logEventWithParam("design stream redesign clicked", "Design ID", item.getItemID());
            AnalyticsLogger.logMixPanelEvent("design stream redesign clicked", new String[] { "Design ID", item.getItemID() });
            RemoteApi.getInstance().showDefaultProgressDialog(adapter.activity);
            
            // Path ties the request to the item; e.g. item id "123" gives "DesignStream item
            // details_123".
            String path = "DesignStream item details_" + item.getItemID();
            if (item != null && item.redesignResponse != null)
            {
                adapter.activity.setResult(item.redesignResponse, path);
            }
            else
            {
                // Without a stored response, the item's type and id go out with the same path, and
                // the host activity is passed in both of the first two parameters.
                RemoteApi.getInstance().getProfessionals(adapter.activity, adapter.activity, item.getItemType(), item.getItemID(), path, null);
            }
        }
    }
}
