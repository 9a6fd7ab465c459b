package com.evrinex.library.util;

import android.content.DialogInterface;
import android.content.SharedPreferences;

class LikeLaterClickListener implements android.content.DialogInterface.OnClickListener {
    private final SharedPreferences.Editor editor;

    LikeLaterClickListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AnalyticsLogger.logFlurryEvent("like us on facebook later");
        // This stores the current AppState2.likeUsCountdown under the key that the like and never
        // options set to 100.
        editor.putInt("showLikeUsOnFacebook",
                AppState2.likeUsCountdown);
        editor.commit();
        dialog.dismiss();
    }
}
