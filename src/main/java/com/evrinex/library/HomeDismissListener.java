package com.evrinex.library;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

class HomeDismissListener implements OnDismissListener {

    //region Private Variables
    final HomeActivity activity;
    //endregion

    //region Constructors
    HomeDismissListener(HomeActivity activity) {
        this.activity = activity;
    }
    //endregion

    //region public Methods

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Forwards every dismissal to the activity, whatever the reason.
        activity.onDialogDismissed();
    }
    //endregion
}
