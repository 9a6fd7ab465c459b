/*
 * Opens the privacy policy in the in-app BrowserActivity. The address comes from the
 * general.privacyLink entry of the shared config JSON, and the browser is started from the current
 * activity.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.util.AppState2;

class PrivacyLinkClickListener implements View.OnClickListener {

    final SocialSignInActivity activity;

    PrivacyLinkClickListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent goToBrowser = new Intent(AppState2.getCurrentActivity(), BrowserActivity.class);
        goToBrowser.putExtra("site", AppState2.getConfigJson().get("general").getAsJsonObject().get("privacyLink").getAsString());
        // The request code is 77 when the current activity is a HomeActivity and 0 for any other
        // activity.
        if (AppState2.getCurrentActivity() instanceof HomeActivity)
            AppState2.getCurrentActivity().startActivityForResult(goToBrowser, 77);
        else
            AppState2.getCurrentActivity().startActivityForResult(goToBrowser, 0);
    }
}
