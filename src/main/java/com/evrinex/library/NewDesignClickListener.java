/*
 * Logs the new-design click and shows a NewDesignDialog for the home activity; each click builds
 * and shows a new dialog instance.
 */
package com.evrinex.library;

import android.view.View;
import android.view.View.OnClickListener;

import com.evrinex.library.dialogs.NewDesignDialog;
import com.evrinex.library.util.AnalyticsLogger;

class NewDesignClickListener implements OnClickListener {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    NewDesignClickListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logFlurryEvent(
                "new design option click");
        new NewDesignDialog(activity).show();
    }
    //endregion
}
