/*
 * Handles the redesign button. Web designs get only an informational dialog, with the click logged
 * under one of two events depending on whether the origin is "my home web designs". For other
 * designs, the button is disabled, a progress dialog is shown, and the redesign is then set as the
 * activity's result when opened from an article, handled directly for a DesignItem, or started by
 * content type and item id.
 */
package com.evrinex.library;

import android.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.DesignItem;
import com.evrinex.library.util.HomeStylerUtils;
import com.evrinex.library.util.RemoteApi;
import com.evrinex.library.util.parsedObjects.Item;

class RedesignClickListener2 implements View.OnClickListener
{
    final FullScreenActivity activity;

    RedesignClickListener2(FullScreenActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        AnalyticsLogger.logFlurryEvent("redesign of design");
        if(activity.isWebDesign())
        {
            showRedesignDialog();
        }
        else
        {
            // Disabling the button before the work begins keeps a second tap from starting another
            // redesign.
            activity.redesignButton.setEnabled(false);
            RemoteApi.getInstance().showDefaultProgressDialog(activity);

            activity.leavingScreen = true;
            if("from article".equals(activity.origin))
            {
                // Opened from an article, the redesign result code is handed back through
                // setResult rather than being started here.
                activity.setResult(AppState2.getInstance().redesignResultCode, "item details");
            }
            else
            {
                // The item on the current page is cast to Item, so the list must hold Items at
                // currentPosition; a DesignItem is handled from its own data.
                Item item = (Item) activity.items.get(activity.currentPosition);
                if(item instanceof DesignItem)
                {
                    HomeStylerUtils.handleRedesignResponse((DesignItem) item);
                }
                else
                {
                    activity.startRedesign(activity.contentType, activity.itemId, "item details");
                }
            }
        }
    }

    private void showRedesignDialog()
    {
        if("my home web designs".equals(activity.origin))
        {
            AnalyticsLogger.logEventWithParam("floor plans my redesign click", "project clicked", activity.itemId);
        }
        else
        {
            AnalyticsLogger.logEventWithParam("floor plans other redesign click", "project clicked", activity.itemId);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Sherlock_Light));
        builder.setMessage(R.string.redesign_web_designs);
        // DismissDialogListener only dismisses, so the single button closes the notice with no
        // further action.
        builder.setPositiveButton(R.string.ok_thanks, new DismissDialogListener(this));
        builder.create();
        builder.show();
    }
}
