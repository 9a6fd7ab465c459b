/*
 * Shows the user's Facebook friends in a searchable list that reuses the find-friends layout and
 * sizes. The constructor compares the current Facebook session's token with the one kept in
 * AppState2. When they differ it drops the cached friend list, and it then installs a new
 * FacebookManager in AppState2. The list is filled from the profile's cached Facebook friends only
 * when loadFriends is called, which FindFriendsDialog.dismissSubDialogs does. Dismissing this
 * dialog reopens the activity's find-friends menu.
 */
package com.evrinex.library.findfriends;

import android.text.TextUtils;
import android.widget.ListView;

import com.evrinex.library.AppResources.ColorResources;
import com.evrinex.library.AppResources.DimenResources;
import com.evrinex.library.AppResources.DrawableResources;
import com.evrinex.library.AppResources.IdResources;
import com.evrinex.library.AppResources.LayoutResources;
import com.evrinex.library.AppResources.StringResources;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.FacebookManager;
import com.facebook.Session;

public class FacebookFriendsDialog extends SearchableListDialog {
    ProfilePageActivity activity;
    private ListView friendsList;
    
    public FacebookFriendsDialog(ProfilePageActivity act){
        super(act);
        activity = act;
        friendsList = (ListView) findViewById(IdResources.socialFriendsList);
        
        // The cached Facebook friends are cleared when this session's access token differs from
        // the one stored on the last open (null before a first sign-in).
        Session session = new Session.Builder(activity).build();
        //Clear all cached suggestions if its not the same Facebook account as previous
        if (!TextUtils.equals(AppState2.lastFacebookAccessToken, session.getAccessToken())){
        	AppState.getUserDetails().getUserProfile().setSocialFriendsFacebook(null);
        }
        // Stored only after the comparison above, so the next dialog built compares against this
        // session's token.
        AppState2.lastFacebookAccessToken = session.getAccessToken();
        // Replaces whatever manager AppState2 held before, each time this dialog is constructed.
        AppState2.facebookManager = new FacebookManager(activity, 2);
        
        //Set the dismiss listener to show the find friends menu
        this.setOnDismissListener(new FacebookFriendsDismissListener(this));
    }

    /**
     * Reads the profile's cached list at call time; after a token change, the constructor has
     * already set that list to null.
     */
    public void loadFriends() {
        super.populateList(AppState.getUserDetails().getUserProfile()
                .getSocialFriendsFacebook(),
                friendsList, activity, 1, true);
    }
    
    @Override
    protected int getDialogLayout() {
        return LayoutResources.find_friends;
    }
    
    @Override
    protected int getDialogWidth() {
        return DimenResources.dialog_find_friends_width;
    }
    
    @Override
    protected int getDialogHeight() {
        return DimenResources.dialog_find_friends_height;
    }
    @Override
    protected int getDialogTopMargin(){
        return DimenResources.dialog_find_friends_search_margin_top;
    }
    
    @Override
    protected int getTitleLeftImage() {
        return DrawableResources.find_friends_facebook;
    }

    @Override
    protected int getTitle() {
        return StringResources.find_fb_friends;
    }

    @Override
    protected int getTitleColor() {
        return ColorResources.C3B5998;
    }

    @Override
    protected int getBorderLine() {
        return DrawableResources.find_friends_line_dark;
    }

    /**
     * Returns true here, as FriendsSearchDialog does, while the top-level FindFriendsDialog
     * returns false.
     */
    @Override
    protected boolean isBack() {
        return true;
    }
}
