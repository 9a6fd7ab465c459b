/*
 * Posts a comment typed into a news stream entry's comment box. The entry details and the EditText
 * both come from tags on the tapped view, and the entry resolves to an Item through the shared
 * itemsById cache. Blank text only shows an error toast. A signed-out user has the details, item
 * and text stored on the activity and is sent to social sign-in with request code 7. A signed-in
 * user's comment is sent through RemoteApi, the local count is raised, the list is refreshed, the
 * keyboard is hidden and the item opens full screen.
 */
package com.evrinex.library.myhome;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;
import com.evrinex.library.util.parsedObjects.NewsStreamDetails;

import java.util.ArrayList;

class SubmitCommentClickListener implements View.OnClickListener
{
    final NewsStreamAdapter owner;
    
    SubmitCommentClickListener(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View view)
    {
        NewsStreamDetails details =  (NewsStreamDetails) view.getTag(AppResources.IdResources.newsStreamAssetId);
        Item clickedBESTitem;
        if (AppState2.itemsById.get(details.getAssetId()) == null) {
            clickedBESTitem = new Item(details);
            AppState2.itemsById.put(clickedBESTitem.getItemID(), clickedBESTitem);
        } else {
            clickedBESTitem = AppState2.itemsById.get(details.getAssetId());
            clickedBESTitem.setRelativePosition(0);
        }

        // The submit view must carry the comment box as a second tag under this id.
        EditText commentBox = (EditText) view.getTag(AppResources.IdResources.newsStreamCommentETId);
        // Text that is empty after trimming, such as three spaces, counts as no comment.
        if (commentBox.getText().toString().trim().equals("")) {
            AppUtils.showToastResource(AppResources.StringResources.error_no_text_in_comment, owner.activity,false);
        } else {
            if (HomeStylerUtils.isUserLoggedIn()==false)
            {
                //cache the comment and ID
                owner.activity.pendingDetails = details;
                owner.activity.pendingItem = clickedBESTitem;
                // The untrimmed text is stored here, and it is also what gets posted, so leading
                // and trailing spaces are kept.
                owner.activity.pendingComment = commentBox.getText().toString();
                //prompt sign in
                RemoteApi.getInstance().startSocialSignIn(owner.activity, 7);
            }
            else {
                //post comment
                RemoteApi.getInstance().addComment(RemoteApi.getInstance(), owner.activity, AppState2.sessionKey, clickedBESTitem.getItemID(), commentBox.getText().toString(), "", Integer.valueOf(clickedBESTitem.getItemType()));

                //update the number of comments displayed
                clickedBESTitem.setComments(clickedBESTitem.getComments() + 1);
                // The count is raised locally right after sending, without waiting for a server
                // reply, and copied into the details as a string for the rebound row; e.g. 4
                // comments becomes "5".
                details.setCommentCount(String.valueOf(clickedBESTitem.getComments()));
                owner.notifyDataSetChanged();

                ((InputMethodManager) owner.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(owner.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);


                //open full screen
                AppState2.getInstance().designItems = new ArrayList<Item>();
                // The item opens full screen as the only entry of designItems.
                AppState2.getInstance().designItems.add(clickedBESTitem);
                HomeStylerUtils.openFullScreen(owner.activity, clickedBESTitem, true, false, clickedBESTitem.getItemType(),"news stream",false);


                AnalyticsLogger.logEventWithParam("news stream comment", "add clicked", clickedBESTitem.getItemID());
            }
        }
    }
}
