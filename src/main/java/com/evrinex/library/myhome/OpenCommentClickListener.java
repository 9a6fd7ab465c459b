/*
 * Opens a news stream entry full screen when its comment control is tapped. The entry is resolved
 * to an Item through the shared itemsById cache, with one created and cached if needed. The Item
 * is placed alone in designItems, and its id is logged to analytics after the screen is opened.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.NewsStreamDetails;

import java.util.ArrayList;

class OpenCommentClickListener implements View.OnClickListener
{
    final NewsStreamAdapter owner;
    
    OpenCommentClickListener(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View view)
    {
        NewsStreamDetails details =  (NewsStreamDetails) view.getTag(AppResources.IdResources.newsStreamAssetId);
        Item clickedBESTitem;
        // The cache is looked up by asset id but filled under the new Item's id; a cached item has
        // its relative position reset to 0 before reuse.
        if (AppState2.itemsById.get(details.getAssetId()) == null) {
            clickedBESTitem = new Item(details);
            AppState2.itemsById.put(clickedBESTitem.getItemID(), clickedBESTitem);
        } else {
            clickedBESTitem = AppState2.itemsById.get(details.getAssetId());
            clickedBESTitem.setRelativePosition(0);
        }
        AppState2.getInstance().designItems = new ArrayList<Item>();
        AppState2.getInstance().designItems.add(clickedBESTitem);
        // The third and last flags are true and false here, the reverse of the like and show-likes
        // paths, which pass false and true.
        HomeStylerUtils.openFullScreen(owner.activity, clickedBESTitem, true, false, clickedBESTitem.getItemType(), "news stream", false);
        

        AnalyticsLogger.logEventWithParam("news stream comment", "add clicked", clickedBESTitem.getItemID());
        
    }
}
