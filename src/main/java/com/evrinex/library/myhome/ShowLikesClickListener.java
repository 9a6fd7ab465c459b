/*
 * Handles a tap on a news stream entry's likes, to show who liked it. The entry is resolved to an
 * Item through the shared itemsById cache. Both branches set that Item as the only entry of
 * designItems. A signed-out user is then sent to social sign-in with request code 8, while a
 * signed-in user gets the item opened full screen at once.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.NewsStreamDetails;

import java.util.ArrayList;

class ShowLikesClickListener implements View.OnClickListener
{
    final NewsStreamAdapter owner;
    
    ShowLikesClickListener(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View view)
    {
        NewsStreamDetails details =  (NewsStreamDetails) view.getTag(AppResources.IdResources.newsStreamAssetId);
        Item clickedBESTitem;
        
        // A missing entry is created from the details and cached under its own item id; a cached
        // one has its relative position reset to 0.
        if (AppState2.itemsById.get(details.getAssetId()) == null) {
            clickedBESTitem = new Item(details);
            AppState2.itemsById.put(clickedBESTitem.getItemID(), clickedBESTitem);
        } else {
            clickedBESTitem = AppState2.itemsById.get(details.getAssetId());
            clickedBESTitem.setRelativePosition(0);
        }
        AnalyticsLogger.logEventWithParam("news stream show users like", "add clicked", clickedBESTitem.getItemID());
        if (HomeStylerUtils.isUserLoggedIn()==false)
        {
        	// designItems is filled even on the sign-in path, so it holds this item while sign-in
        	// runs.
        	AppState2.getInstance().designItems = new ArrayList<Item>();
            AppState2.getInstance().designItems.add(clickedBESTitem);

            RemoteApi.getInstance().startSocialSignIn(owner.activity, 8);
        }
        else
        {
        	AppState2.getInstance().designItems = new ArrayList<Item>();
            AppState2.getInstance().designItems.add(clickedBESTitem);
            HomeStylerUtils.openFullScreen(owner.activity, clickedBESTitem, false, false, clickedBESTitem.getItemType(), "news stream", true);
        }
    }
}
