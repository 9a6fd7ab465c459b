// Stand-in, under the name the code uses, for a drawer toggle that takes ActionBarSherlock menu items
// (com.a.a.a.a_2), on support-v4's ActionBarDrawerToggle.
package com.a.a.a;

import android.app.Activity;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;

import com.actionbarsherlock.view.MenuItem;
import com.navigation.menu.drawer.NavigationMenu;

public class a_2 extends NavigationMenu {

    private final DrawerLayout drawerLayout;

    public a_2(Activity activity, DrawerLayout drawerLayout, int drawerImageRes, int openDrawerContentDescRes,
            int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.drawerLayout = drawerLayout;
    }

    /**
     * The home item opens the drawer, or closes it when it is open, while the drawer indicator shows.
     * Returns whether the item was handled.
     */
    public boolean a(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home && isDrawerIndicatorEnabled()) {
            if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                drawerLayout.closeDrawer(GravityCompat.START);
            } else {
                drawerLayout.openDrawer(GravityCompat.START);
            }
            return true;
        }
        return false;
    }
}
