/*
 * Relays each drawer event to the DrawerToggle first, then adds its own work: opening shows the
 * action bar's original title and closing brings back the title that was showing before, and when
 * the activity implements ZoomCallback, open, close, slide and state changes become zoom in, zoom
 * out, scale and zoom level calls.
 */
package com.evrinex.library.util.actionbar;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.evrinex.library.callback.ZoomCallback;
import com.navigation.drawer.toggle.DrawerToggle;

public class DrawerStateListener implements DrawerLayout.DrawerListener {

    Activity activity;

    DrawerToggle delegate;

    ActionBarTitleHelper titleHelper;

    public DrawerStateListener(ActionBarTitleHelper titleHelper, DrawerToggle delegate,
                               Activity activity) {
        this.activity = activity;
        this.delegate = delegate;
        this.titleHelper = titleHelper;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        delegate.onDrawerOpened(drawerView);
        // restoreOriginalTitle saves the current title before replacing it, so the title restored
        // on close is the one shown just before the drawer opened.
        titleHelper.restoreOriginalTitle();
        if (activity instanceof ZoomCallback) {
            ZoomCallback zoomActivity = (ZoomCallback) activity;
            zoomActivity.onZoomIn();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        delegate.onDrawerClosed(drawerView);
        titleHelper.restoreSavedTitle();
        if (activity instanceof ZoomCallback) {
            ZoomCallback zoomActivity = (ZoomCallback) activity;
            zoomActivity.onZoomOut();
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        delegate.onDrawerSlide(drawerView, slideOffset);
        if (activity instanceof ZoomCallback) {
            ZoomCallback zoomActivity = (ZoomCallback) activity;
            // slideOffset runs from 0 when closed to 1 when fully open.
            zoomActivity.onScale(slideOffset);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        delegate.onDrawerStateChanged(newState);
        if (activity instanceof ZoomCallback) {
            ZoomCallback zoomActivity = (ZoomCallback) activity;
            zoomActivity.onZoomLevel(newState);
        }
    }

}
