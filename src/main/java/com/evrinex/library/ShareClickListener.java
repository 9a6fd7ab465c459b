/*
 * Shares a tapped design once its picture is shown. It reads the item and tile image tagged on the
 * button by getView and does nothing while that image has no background. Otherwise it logs two
 * analytics events and builds share text: a generic string resource when the item id is null or
 * empty, or else a share URL from id and type. The tile's bitmap is attached to the share intent,
 * and a ShareTask is launched with the activity, intent, item URL and type.
 */
package com.evrinex.library;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.dialogs.ShareTask;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.Item;

/**
 * ShareClickListener
 */
class ShareClickListener implements View.OnClickListener
{
    /**
     * Reference to primary (outer) class.
     */
    final DesignStreamAdapter adapter;
    
    ShareClickListener(DesignStreamAdapter adapterArg)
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
        
        BitmapDrawable bitmap = (BitmapDrawable) image.getBackground();
        if (bitmap != null)
        {
            AnalyticsLogger.logEventWithParam("design stream share clicked", "Design ID", item.getItemID());
            AnalyticsLogger.logMixPanelEvent("design stream share clicked", new String[] { "Design ID", item.getItemID() });
            
            // create intent
            String text = (item.getItemID() == null || item.getItemID().equals("") ? adapter.activity.getResources().getString(StringResources.share_text_check_out)
                    : HomeStylerUtils.buildShareUrl(item.getItemID(), item.getItemType()));
            // The text reaches here already chosen; e.g. an empty id gives the generic check-out
            // text, while id "42" of type "2" gives buildShareUrl("42", "2").
            Intent intent = HomeStylerUtils.createShareIntent(text);
            // The bitmap comes from the same background checked above and is attached under the
            // item id.
            HomeStylerUtils.attachBitmapToIntent(((BitmapDrawable) image.getBackground()).getBitmap(), item.getItemID(), intent);
            ShareTask task = new ShareTask(adapter.activity, intent, item.getUrl(), item.getItemType());
            task.launch();
        }
    }
}
