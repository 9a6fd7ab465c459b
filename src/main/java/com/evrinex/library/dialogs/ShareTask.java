package com.evrinex.library.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.evrinex.library.AppResources;
import com.evrinex.library.R;

/**
 * The share chooser of the design stream: lists the apps that take the share intent and hands the
 * pick to ShareTargetClickListener, which shares to Facebook through its own dialog.
 */
public class ShareTask {

    final Activity activity;
    final Intent intent;
    final String pictureUrl;
    final String itemType;

    public ShareTask(Activity activity, Intent intent, String pictureUrl, String itemType) {
        this.activity = activity;
        this.intent = intent;
        this.pictureUrl = pictureUrl;
        this.itemType = itemType;
    }

    public void launch() {
        Object[] targets = activity.getPackageManager().queryIntentActivities(intent, 0).toArray();
        ShareTargetAdapter adapter = new ShareTargetAdapter(activity, R.layout.share_target_item, targets);
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, AppResources.StyleResources.Theme_Sherlock_Light));
        builder.setTitle(AppResources.StringResources.share);
        builder.setAdapter(adapter, new ShareTargetClickListener(this, adapter));
        builder.show();
    }
}
