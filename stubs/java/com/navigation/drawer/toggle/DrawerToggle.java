// Stand-in for the drawer toggle type the code names (com.navigation.drawer.toggle.DrawerToggle): what a drawer
// listener hands on to the toggle.
package com.navigation.drawer.toggle;

import android.support.v4.widget.DrawerLayout;

public interface DrawerToggle extends DrawerLayout.DrawerListener {
}
