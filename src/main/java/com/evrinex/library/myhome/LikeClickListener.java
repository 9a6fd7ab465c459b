/*
 * Handles the like control on a news stream entry. It resolves the entry to an Item through the
 * shared itemsById cache, creating and caching one from the entry details when none is found. A
 * signed-out user has the pending like state stored on the activity and is sent to social sign-in.
 * A signed-in user either gets the item opened full screen, when the control is already selected,
 * or has the like toggled with a floating heart shown.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.AppResources;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.NewsStreamDetails;

import java.util.ArrayList;

class LikeClickListener implements View.OnClickListener
{
    final NewsStreamAdapter owner;
    
    LikeClickListener(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View view)
    {
        NewsStreamDetails details =  (NewsStreamDetails) view.getTag(AppResources.IdResources.newsStreamAssetId);
        Item clickedBESTitem;
        // The cache is looked up by asset id but filled under the new Item's own id; a cached Item
        // has its relative position reset to 0 before reuse.
        if (AppState2.itemsById.get(details.getAssetId()) == null) {
            clickedBESTitem = new Item(details);
            AppState2.itemsById.put(clickedBESTitem.getItemID(), clickedBESTitem);
        } else {
            clickedBESTitem = AppState2.itemsById.get(details.getAssetId());
            clickedBESTitem.setRelativePosition(0);
        }
        AnalyticsLogger.logEventWithParam("news stream like", "add clicked", clickedBESTitem.getItemID());
        if (HomeStylerUtils.isUserLoggedIn()==false)
        {
            int likes = Integer.valueOf(clickedBESTitem.getLikes());
            // These pending fields hold what is needed to finish the like after sign-in; request
            // code 3 tells this sign-in apart from the comment (7) and show-likes (8) flows.
            owner.activity.pendingLikes = likes;
            owner.activity.pendingLikeView = (IconAndTextViewExtended) view;
            owner.activity.pendingItemId = clickedBESTitem.getItemID();
            owner.activity.pendingComments = clickedBESTitem.getComments();
            owner.activity.pendingTitle = clickedBESTitem.getTitle();
            owner.activity.pendingItemType = clickedBESTitem.getItemType();

            RemoteApi.getInstance().startSocialSignIn(owner.activity, 3);
        }
        else
        {
            // A selected control opens the item full screen instead of toggling the like again;
            // designItems is first replaced by a one-item list holding just this item.
            if (((IconAndTextViewExtended) view).isSelected()) {
                AppState2.getInstance().designItems = new ArrayList<Item>();
                AppState2.getInstance().designItems.add(clickedBESTitem);
                HomeStylerUtils.openFullScreen(owner.activity, clickedBESTitem, false, false, clickedBESTitem.getItemType(), "news stream", true);
                //open full screen.
            }else {
                int likes = Integer.valueOf(clickedBESTitem.getLikes());
                HomeStylerUtils.buildShareUrl(clickedBESTitem.getItemID(), clickedBESTitem.getItemType());
                HomeStylerUtils.toggleLike(likes, (IconAndTextViewExtended) view, clickedBESTitem.getItemID(), true, owner.activity);
                owner.showFloatingHeart((IconAndTextViewExtended) view);
            }
        }
        
    }
}
