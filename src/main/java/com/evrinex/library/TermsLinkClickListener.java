/*
 * Logs a read terms event, then opens the terms page in BrowserActivity. The address comes from
 * general.termslink in the shared config JSON, and the browser is started from the current
 * activity.
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;

class TermsLinkClickListener implements View.OnClickListener {
    final SocialSignInActivity activity;

    TermsLinkClickListener(SocialSignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AnalyticsLogger.logFlurryEvent("read terms");
        Intent goToBrowser = new Intent(AppState2.getCurrentActivity(), BrowserActivity.class);
        goToBrowser.putExtra("site", AppState2.getConfigJson().get("general").getAsJsonObject().get("termslink").getAsString());
        // A HomeActivity starts the browser with request code 77; every other activity uses 0.
        if (AppState2.getCurrentActivity() instanceof HomeActivity)
            AppState2.getCurrentActivity().startActivityForResult(goToBrowser, 77);
        else
            AppState2.getCurrentActivity().startActivityForResult(goToBrowser, 0);
    }
}
