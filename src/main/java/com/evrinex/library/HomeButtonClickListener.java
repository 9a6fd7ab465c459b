/*
 * Dispatches the three home screen buttons by view id: the 3D design stream, the product catalog
 * and help. A refused action shows the no-connection message instead.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.prods.ProductsCatalogActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.NavigationHelper;

class HomeButtonClickListener implements OnClickListener {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    HomeButtonClickListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(View clickedView) {
        // Set on every click, even when the action is then refused; QuitConfirmListener later logs
        // this static flag.
        HomeActivity.navigatedSomewhere = true;
        int viewId = clickedView.getId();
        if (viewId == R.id.btnHome3D) {
            // The 3D and catalog buttons accept either isOnline or offlinePackageLoaded. Help
            // requires isOnline alone.
            if (AppState.isOnline() || AppState.offlinePackageLoaded) {
                AnalyticsLogger.logFlurryEvent(
                        "Design Stream home type 3d selection");
                // The index is set first, so it already reads 2 while openDesignStream runs.
                AppState2.getInstance().currentNavigationIndex = 2;
                activity.openDesignStream("1");
            } else
                AppUtils.showNoConnectionMessage(activity);
        } else if (viewId == R.id.btnHomeProductCatalog) {
            if (AppState.isOnline() || AppState.offlinePackageLoaded) {
                AnalyticsLogger.logFlurryEvent("catalog clicked from home");
                Intent i = new Intent(activity,
                        ProductsCatalogActivity.class);
                i.putExtra("source", "product catalog source home");
                // The catalog starts for a result with request code 1 and a source extra naming
                // the home screen as origin.
                activity.startActivityForResult(i, 1);
            } else
                AppUtils.showNoConnectionMessage(activity);
        } else if (viewId == R.id.btnHomeHowTo) {
            if (AppState.isOnline()) {
                AnalyticsLogger.logFlurryEvent("how to clicked from home");

                NavigationHelper.openHelp(activity);
            } else
                AppUtils.showNoConnectionMessage(activity);

        }

    }
    //endregion
}
