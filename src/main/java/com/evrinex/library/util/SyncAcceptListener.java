/*
 * Handles acceptance of the offline-design sync prompt. A logged-in user starts the sync with the
 * pending list and the dismiss listener. Otherwise social sign-in starts, with 9 as its second
 * argument. Either way, an analytics event records the design count and login state, and the
 * dialog is dismissed.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.ArrayList;

class SyncAcceptListener implements DialogInterface.OnClickListener {
    private final int designCount;
    private final ArrayList list;
    private final DialogInterface.OnDismissListener listener;
    private final Activity activity;

    SyncAcceptListener(Activity activity, ArrayList list,
                       DialogInterface.OnDismissListener listener, int designCount) {
        this.activity = activity;
        this.list = list;
        this.listener = listener;
        this.designCount = designCount;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (HomeStylerUtils.isUserLoggedIn()) {
            HomeStylerUtils.syncOfflineDesigns(activity, list, listener);
            // For example, a designCount of 3 logs "Number Of Designs: 3" together with "Logged
            // In".
            String[] data = new String[]{"Sync Offline Designs Accepted",
                    "Number Of Designs: " + String.valueOf(designCount),
                    "Logged In"};
            AnalyticsLogger.logDeviceEvent(data);
        } else {
            RemoteApi remote = RemoteApi.getInstance();
            // The list and listener are not used in this branch, so no sync starts here.
            remote.startSocialSignIn(activity, 9);
            String[] data = new String[]{"Sync Offline Designs Accepted",
                    "Number Of Designs: " + String.valueOf(designCount),
                    "Not Logged In"};
            AnalyticsLogger.logDeviceEvent(data);
        }
        dialog.dismiss();
    }
}
