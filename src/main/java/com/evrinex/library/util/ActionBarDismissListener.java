package com.evrinex.library.util;

import android.content.DialogInterface;

import com.actionbarsherlock.app.ActionBar;

/**
 * listens when a dialog that is hiding the action bar is dismissed
 */
public class ActionBarDismissListener implements DialogInterface.OnDismissListener {

    int dismissCount;

    ActionBar actionBar;

    public ActionBarDismissListener(int dismissCount, ActionBar actionBar) {
        this.dismissCount = dismissCount;
        this.actionBar = actionBar;
    }

    /**
     * Dismissing the dialog changes neither the action bar nor the count.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
