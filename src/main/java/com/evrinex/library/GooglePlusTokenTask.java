/*
 * Fetches a Google OAuth access token in the background for the account chosen in the activity's
 * Google client. It asks for profile, email and sign-in scopes plus visible app activities. The
 * token is stored in a static AppState2 field. A non-null token makes the activity current and is
 * passed to handleGoogleToken. A null token or an IO or auth error closes the progress dialog,
 * while a recoverable auth error launches the intent it carries.
 */
package com.evrinex.library;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.RemoteApi;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;

import java.io.IOException;

class GooglePlusTokenTask extends AsyncTask {
    final SocialSignInActivity activity;
    private final Context context;

    GooglePlusTokenTask(SocialSignInActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Extra bundle for getToken, listing the app activity types requested as visible actions.
        final Bundle appActivities = new Bundle();
        appActivities.putString("request_visible_actions", "http://schemas.google.com/AddActivity http://schemas.google.com/BuyActivity");
        // The scope is the oauth2: prefix followed by the three scope addresses, joined by single
        // spaces.
        String scope = "oauth2:" + TextUtils.join(" ", new String[]{"https://www.googleapis.com/auth/plus.login",
                "https://www.googleapis.com/auth/userinfo.profile", "https://www.googleapis.com/auth/userinfo.email"});
        try {
            // Cleared first, so a throwing getToken leaves null instead of an earlier token.
            AppState2.googlePlusAccessToken = null;
            AppState2.googlePlusAccessToken = GoogleAuthUtil.getToken(context, activity.googleClient.getAccountName(), scope, appActivities);
            // the token itself is a credential and is kept out of the log
            Log.e("Google Plus Access Token", AppState2.googlePlusAccessToken != null ? "received" : "none");
            if (AppState2.googlePlusAccessToken != null) {
                // The activity is set as current before the call, so getCurrentActivity in the
                // next line returns it.
                AppState2.currentActivity = activity;
                activity.handleGoogleToken(AppState2.getCurrentActivity(), AppState2.googlePlusAccessToken);
            } else {
                RemoteApi.getInstance().dismissProgressDialog();
            }
        } catch (UserRecoverableAuthException userRecoverableAuthException) {
            // The progress dialog stays open on this path; the outcome returns to the activity's
            // onActivityResult with request code 49404.
            activity.startActivityForResult(userRecoverableAuthException.getIntent(), 49404);
            AppUtils.printException(activity, userRecoverableAuthException);
        } catch (IOException e) {
            RemoteApi.getInstance().dismissProgressDialog();
            AppUtils.printException(activity, e);
        } catch (GoogleAuthException e) {
            RemoteApi.getInstance().dismissProgressDialog();
            AppUtils.printException(activity, e);
        }
        // Always returns null; results travel only through the static field and the activity calls
        // above.
        return null;
    }
}
