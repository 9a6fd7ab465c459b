/*
 * Handles taps on a design's like button. A signed-out user's tap stores the item's like and
 * comment counts, id, title, type and the tapped button on the host activity as pending values,
 * then starts social sign-in. A signed-in tap on a button whose icon is already selected opens the
 * item full screen. Any other tap toggles the like through HomeStylerUtils.toggleLike and shows
 * the adapter's floating like icon.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.controls.IconAndTextViewExtended;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;

/**
 * LikeClickListener
 */
class LikeClickListener implements View.OnClickListener
{
    /**
     * Reference to primary (outer) class.
     */
    final DesignStreamAdapter adapter;
    
    LikeClickListener(DesignStreamAdapter adapterArg)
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
        // When AppState.isOnline() is false only the no-connection message is shown and nothing else
        // happens.
        if (!AppState.isOnline())
        {
            AppUtils.showNoConnectionMessage(adapter.activity);
            
            return;
        }
        
        // like
        Item item = (Item) v.getTag(IdResources.itemId);
        AnalyticsLogger.logFlurryEvent("design like click");
        if (!HomeStylerUtils.isUserLoggedIn())
        {
            // user is not loggedin, show sign in overlay
            adapter.activity.pendingLikes = Integer.valueOf(item.getLikes());
            adapter.activity.pendingLikeView =  (IconAndTextViewExtended) v;
            adapter.activity.pendingItemId = item.getItemID();
            adapter.activity.pendingComments = item.getComments();
            adapter.activity.pendingTitle = item.getTitle();
            adapter.activity.pendingItemType = item.getItemType();
            RemoteApi.getInstance().startSocialSignIn(adapter.activity, 3);
            // The load origin is "like" followed by the item type; e.g. an item of type "2" logs
            // "like2".
            AnalyticsLogger.logMixPanelEvent("View Sign in Dialog", new String[] { "Load Origin", "like" + item.getItemType() });
        }
        // check if already liked
        else if (((IconAndTextViewExtended) v).text1.isSelected())
        {
            // already liked, open full screen
            HomeStylerUtils.openFullScreen(adapter.activity, item, false, true, adapter.activity.itemsType,
                    "designs stream", true);
        }
        // if not liked
        else
        {
            // toggle like
            int likes = Integer.valueOf(item.getLikes());
            HomeStylerUtils.buildShareUrl(item.getItemID(), item.getItemType());
            // Reached only for a signed-in user whose button is not yet selected; the current
            // count and the button go to toggleLike, and the rising icon is then drawn above the
            // same button.
            HomeStylerUtils.toggleLike(likes, (IconAndTextViewExtended) v, item.getItemID(), true, adapter.activity);
            
            // show animation
            adapter.showLikeAnimation((IconAndTextViewExtended) v);
        }
    }
    
}
