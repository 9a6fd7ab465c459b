/*
 * Runs when a share target is chosen: it points the share task's intent at the chosen activity,
 * then branches on the package name. Packages containing "facebook" get a Facebook SDK share
 * dialog instead of the intent, packages containing com.google.android.gm get an HTML link as the
 * body, and every other package receives the intent unchanged. A Mixpanel "Share Design" event
 * follows the branch.
 */
package com.evrinex.library.dialogs;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.text.Html;

import com.evrinex.library.AppResources;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppUtils;
import com.facebook.widget.FacebookDialog;

class ShareTargetClickListener implements DialogInterface.OnClickListener {

    private final ShareTargetAdapter adapter;

    final ShareTask task;

    ShareTargetClickListener(final ShareTask task,final ShareTargetAdapter adapter) {
        this.task = task;
        this.adapter = adapter;
    }

    @Override
    public void onClick(final DialogInterface dialog, int which) {
        // which is the tapped row position, so getItem returns the ResolveInfo that
        // ShareTargetAdapter showed in that row.
        ResolveInfo info = (ResolveInfo) adapter.getItem(which);
        // setClassName makes the intent explicit, so startActivity opens that activity directly
        // instead of a chooser.
        task.intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

        // contains is a substring test, so any package with "facebook" in its name takes this
        // branch, and the intent is never started here.
        if (info.activityInfo.packageName.contains("facebook")) {
            String url = AppState2.getInstance().shareUrl;
            String picture = task.pictureUrl;

            AnalyticsLogger.logFlurryEvent("design share facebook send");
            try {
                // The share link is AppState2's shareUrl and the caption is share.url.link from
                // the config. The pending call is tracked by fbLifecycleHelper; if the dialog
                // cannot be presented, the facebook_update string is shown as a toast.
                if (FacebookDialog.canPresentShareDialog(task.activity, FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                    FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(
                            task.activity)
                            .setLink(url)
                            .setName(task.activity.getResources().getString(AppResources.StringResources.autodesk_homestyler))
                            .setCaption(AppState2.getConfigJson().get("share").getAsJsonObject().get("url").getAsJsonObject().get("link").getAsString())
                            .setDescription(task.activity.getResources().getString(AppResources.StringResources.share_subject))
                            .setPicture(picture).build();

                    AppState2.getInstance().fbLifecycleHelper.trackPendingDialogCall(
                            shareDialog.present()
                    );
                } else {
                    AppUtils.showToast(task.activity.getResources().getString(AppResources.StringResources.facebook_update), task.activity, null, false);
                }
            } catch (Resources.NotFoundException e) {
                // Only a missing string resource is caught and reported through printException,
                // and the Mixpanel event below still runs.
                AppUtils.printException(task.activity, e);
            }
        } else if (info.activityInfo.packageName.contains("com.google.android.gm")) {
            // The text becomes an HTML link whose href is shareUrl and whose label is the
            // intent's subject extra. That extra must already be set, or the lookup fails.
            task.intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<a href=" + AppState2.getInstance().shareUrl + ">" + (String) task.intent.getExtras().get(Intent.EXTRA_SUBJECT) + "</a>"));
            task.activity.startActivity(task.intent);
        }else{
            task.activity.startActivity(task.intent);
        }
        // The properties alternate key and value: Destination is the chosen package, Item Type
        // comes from the task, and Origin and Share Owner are fixed strings.
        AnalyticsLogger.logMixPanelEvent(
                "Share Design",
                new String[]{"Destination",
                info.activityInfo.packageName, "Item Type", task.itemType, "Origin", "Design stream", "Share Owner", "Others"}
        );
    }
}
