/*
 * Reloads the item: when offline it shows a message and stops, otherwise it shows progress, resets
 * the content and calls loadItem for the activity's item id with 1.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;

class ReloadClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    ReloadClickListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    public void onClick(View v)
    {
        if(!AppState.isOnline())
        {
            AppUtils.showNoConnectionMessage(activity);
            return;
        }
        activity.showProgress();
        activity.resetContent();
        activity.loadItem(activity.itemId, 1);
    }
}
