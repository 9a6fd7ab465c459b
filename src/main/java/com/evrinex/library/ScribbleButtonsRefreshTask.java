/*
 * Refreshes the scribble color preview. It draws a rounded bitmap in the positive color, at the
 * button display size, into the button image view. It then passes the same color to the paint view
 * and finally closes the progress dialog.
 */
package com.evrinex.library;

import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;

class ScribbleButtonsRefreshTask implements Runnable {
    final ScribbleActivity activity;

    ScribbleButtonsRefreshTask(ScribbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.buttonImageView.setImageBitmap(AppUtils.createRoundedBitmap(0, activity.positiveColor, activity, (int) activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_width),
                (int) activity.getResources().getDimension(AppResources.DimenResources.scribble_buttons_display_button_height)));

        activity.paintView.setPositiveColor(activity.positiveColor);

        RemoteApi.getInstance().dismissProgressDialog();
    }
}
