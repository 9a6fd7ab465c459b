package com.evrinex.library.util.actionbar;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.evrinex.library.FullScreenActivity;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.myhome.ProfilePageActivity;
import com.evrinex.library.util.NavigationHelper;

public class NavigationItemClickListener implements AdapterView.OnItemClickListener {

    Activity activity;

    ListView list;

    DrawerLayout drawer;

    ActionBar actionBar;

    int mode;

    /**
     * Based on the calling activity it handles the different items from the navigation drawer list
     * based on their position.
     * @param activity The calling activity
     * @param actionBar The action bar of the calling activity
     * @param drawer The drawer component
     * @param drawerList The navigation drawer menu
     * @param mode Passed on to NavigationHelper for activities without their own handling
     */
    public NavigationItemClickListener(Activity activity, ActionBar actionBar, DrawerLayout drawer, ListView drawerList, int mode) {
        this.activity = activity;
        this.drawer = drawer;
        this.list = drawerList;
        this.mode = mode;
        this.actionBar=actionBar;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The drawer is closed on every click, before the item is handled.
        drawer.closeDrawer(list);

        // Types are checked in this order, and the first match handles the click. These three
        // activity types receive the raw list position and id, and mode is not used for them. Any
        // other activity goes through NavigationHelper together with mode and the action bar.
        if (activity instanceof ToolActivity) {
            ToolActivity toolActivity = (ToolActivity) activity;
            toolActivity.onNavigationItemSelected(position, id);
        } else if (activity instanceof FullScreenActivity) {
            FullScreenActivity fullScreenActivity = (FullScreenActivity) activity;
            fullScreenActivity.onNavigationItemSelected(position, id);
        } else if (activity instanceof ProfilePageActivity) {
            ProfilePageActivity profilePageActivity = (ProfilePageActivity) activity;
            profilePageActivity.onNavigationItemSelected(position, id);
        } else {
            NavigationHelper.handleNavigationItem(activity, this.actionBar, position, mode, id);
        }
    }

}
