/*
 * Retries loading the current item. Offline, it shows a no-connection message and stops; otherwise
 * it shows progress, clears the displayed content and loads the item by id again, with 1 as the
 * second argument.
 */
package com.evrinex.library;

import android.view.View;

import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;

class ReloadButtonClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    ReloadButtonClickListener(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        if(!AppState.isOnline())
        {
            AppUtils.showNoConnectionMessage(activity);
            return;
        }
        activity.showProgress();
        // The content is cleared before the load is issued, so the reload starts from an empty
        // view.
        activity.resetContent();
        activity.loadItem(activity.itemId, 1);
    }
}
