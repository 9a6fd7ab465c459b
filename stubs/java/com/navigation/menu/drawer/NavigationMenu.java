// Stand-in for the navigation drawer toggle the code names (com.navigation.menu.drawer.NavigationMenu), on
// support-v4's ActionBarDrawerToggle.
package com.navigation.menu.drawer;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;

import com.navigation.drawer.toggle.DrawerToggle;

public abstract class NavigationMenu extends ActionBarDrawerToggle implements DrawerToggle {

    protected NavigationMenu(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
    }

    /**
     * Brings the action bar's drawer indicator in line with the drawer, once the drawer is set up.
     */
    public void init() {
        syncState();
    }
}
