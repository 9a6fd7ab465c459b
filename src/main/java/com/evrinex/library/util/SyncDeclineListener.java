/*
 * Decline handler that logs an analytics event with the design count, dismisses the dialog, then
 * passes that dialog to the dismiss listener if one was given.
 */
package com.evrinex.library.util;

import android.content.DialogInterface;

class SyncDeclineListener implements DialogInterface.OnClickListener {
    private final int designCount;
    private final DialogInterface.OnDismissListener listener;

    SyncDeclineListener(int designCount, DialogInterface.OnDismissListener listener) {
        this.designCount = designCount;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The label matches the accept path; only the empty third entry sets a decline apart from
        // the two accept cases.
        String[] data = new String[]{"Sync Offline Designs Accepted",
                "Number Of Designs: " + String.valueOf(designCount), ""};
        AnalyticsLogger.logDeviceEvent(data);
        dialog.dismiss();
        if (listener != null) {
            listener.onDismiss(dialog);
        }
    }
}
