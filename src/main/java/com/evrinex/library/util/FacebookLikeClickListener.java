/*
 * Handles the like-us choice of a prompt. It reads the page address from the config JSON, logs an
 * analytics event and shows a toast. It then records the choice in preferences and AppState2,
 * dismisses the dialog and opens the address with a view intent.
 */
package com.evrinex.library.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.Toast;

import com.evrinex.library.AppResources;

class FacebookLikeClickListener implements android.content.DialogInterface.OnClickListener {
    private final Activity activity;
    private final SharedPreferences.Editor editor;

    FacebookLikeClickListener(Activity activity, SharedPreferences.Editor editor) {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Fallback address for when the config lookup fails. A missing key or a wrong JSON type
        // throws, the exception is printed, and this value is kept.
        String url = "http://www.facebook.com/exampledesigns";
        try {
            url = AppState2.getConfigJson().get("general").getAsJsonObject()
                    .get("facebookLikeUs").getAsString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Exceptions here are only printed, so a failing step skips the steps after it. For
        // example, if startActivity throws, the preference has already been saved.
        try {
            AnalyticsLogger.logFlurryEvent("like us on facebook");
            Toast.makeText(activity,
                    AppResources.StringResources.like_us_on_facebook_toast,
                    Toast.LENGTH_LONG).show();
            // This stores 100 in both the preference and AppState2.likeUsCountdown, the same
            // values as the never option.
            editor.putInt("showLikeUsOnFacebook",
                    100);
            AppState2.likeUsCountdown = 100;
            // commit writes synchronously, before the dialog is dismissed and the page opens.
            editor.commit();
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            // The intent starts from AppState2.currentActivity; the activity passed to the
            // constructor is used only for the toast.
            AppState2.currentActivity
                    .startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
