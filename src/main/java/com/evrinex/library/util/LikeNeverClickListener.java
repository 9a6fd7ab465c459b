package com.evrinex.library.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LikeNeverClickListener implements android.content.DialogInterface.OnClickListener {
    private final SharedPreferences.Editor editor;

    LikeNeverClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsLogger.logFlurryEvent("like us on facebook never");
        // The values match the like option: 100 in the preference and
        // AppState2.likeUsCountdown. No page is opened.
        editor.putInt("showLikeUsOnFacebook",
                100);
        AppState2.likeUsCountdown = 100;
        editor.commit();
        dialog.dismiss();
    }
}
