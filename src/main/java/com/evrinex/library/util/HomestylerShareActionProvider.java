package com.evrinex.library.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.evrinex.library.FullScreenActivity;
import com.evrinex.library.R;
import com.evrinex.library.ToolActivity;
import com.evrinex.library.callback.IntentBitmapProvider;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

/**
 * specialized provider that will allow sharing of images when item is selected
 *
 */
public class HomestylerShareActionProvider extends ShareActionProvider {

    /**
     * defines the activity that the provider is associated with
     */
    public IntentBitmapProvider activity;

    /**
     * defines the item type
     */
    public String itemType;

    /**
     * defines the owner of the item type
     */
    public String owner;

    /**
     * Kept so resource strings and toasts can be resolved when a share target is picked later.
     */
    Context context;
    /**
     * constructor
     *
     * @param context
     *            context of the parent activity
     */
    public HomestylerShareActionProvider(final Context context) {
        super(context);
        this.context = context;
        /**
         * listen for selection events, this is callback for share menu action bar
         */
        setOnShareTargetSelectedListener(new ShareTargetListener(this));

    }

    /**
     * after the image has been created, this callback will be called
     *
     * @param intent
     * the intent base for sharing
     *
     * @param pendingImage
     * the bitmap that has been created
     */
    public void doneAddingImage(final Intent intent, final Bitmap pendingImage) {

        // When AppState.isOnline() is false the selected target is ignored: nothing is started,
        // shared or logged.
        if (AppState.isOnline()) {
            ComponentName name = intent.getComponent();
            Bundle b = intent.getExtras();
            boolean startIntent = true;
            // The short "package/class" form is used for routing by package name and is also sent
            // as the Mixpanel Destination value.
            String destination = name.flattenToShortString();
            // With no bitmap, an image MIME type would promise an attachment that is not there, so
            // the intent falls back to plain text.
            if (pendingImage == null && "image/*".equals(intent.getType())) {
                intent.setType("text/plain");
            }
            /**
             * depending on which target was selected: facebook gets its own share dialog with the link,
             * email gets the link appended to the message, all other targets get the intent as is
             */
            if (destination.contains("com.facebook")) {
                String link = "";
                String image = "";
                // If the activity is neither type, link and image stay empty and the dialog is
                // built without them.
                if (activity instanceof FullScreenActivity) {
                    link = AppState2.getInstance().shareUrl;
                    image = ((FullScreenActivity) activity).pictureUrl;
                } else if (activity instanceof ToolActivity) {
                    link = AppState2.getConfigJson().get("share").getAsJsonObject().get("url").getAsJsonObject()
                            .get("link").getAsString();
                    // The upload URL can hold the literal string "null", which is treated like no
                    // picture.
                    image = (((ToolActivity) activity).uploadedImageUrl != null &&
                            !("null".equals(((ToolActivity) activity).uploadedImageUrl))) ? ((ToolActivity) activity).uploadedImageUrl
                            : "";
                }
                AnalyticsLogger.logFlurryEvent("design share facebook send");
                try {
                    // activity is cast to Activity here and below, so any IntentBitmapProvider
                    // assigned to it must also be an Activity.
                    if (FacebookDialog.canPresentShareDialog((Activity) activity,
                            FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
                        FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder((Activity) activity)
                        .setLink(link)
                        .setName(
                                HomeStylerUtils.getConfigString("share", "share_title",
                                        context.getResources().getString(R.string.autodesk_homestyler))).setCaption(
                                        AppState2.getConfigJson()
                                        .get("share")
                                        .getAsJsonObject()
                                        .get("url")
                                        .getAsJsonObject()
                                        .get("link")
                                        .getAsString()).setDescription(
                                        context.getResources().getString(R.string.share_subject)).setPicture(image)
                                        .build();
                        UiLifecycleHelper elHelper = AppState2.getInstance().fbLifecycleHelper;
                        // The shared lifecycle helper tracks the pending call so it can handle the
                        // dialog's result when control returns to the activity.
                        elHelper.trackPendingDialogCall(shareDialog.present());
                    } else {
                        AppUtils.showToast(
                                context.getResources().getString(R.string.facebook_update),
                                context, null, false);
                    }
                } catch (Resources.NotFoundException e) {
                    AppUtils.printException(context, e);
                }
                // facebook is shared through its own dialog, not through the intent
                startIntent = false;

            } else if (destination.contains("com.google.android.gm")) {
                AnalyticsLogger.logFlurryEvent("design share email send");
                // The subject extra becomes the link text and shareUrl the href, so b must
                // hold extras when the target is Gmail.
                intent.putExtra(Intent.EXTRA_TEXT,
                        Html.fromHtml("<a href=" + AppState2.getInstance().shareUrl + ">"
                                + (String) b.get(Intent.EXTRA_SUBJECT) + "</a>"));
            }

            if (startIntent) {
                AnalyticsLogger.logFlurryEvent("design share other send");

                ((Activity) activity).startActivity(intent);
                // shareUrl is cleared only on the intent path; the Facebook path leaves it
                // set.
                AppState2.getInstance().shareUrl = "";
                RemoteApi.getInstance().dismissProgressDialog();
            }

            String origin = "";
            if (activity instanceof FullScreenActivity) {
                origin = "Full screen design";
            } else if (activity instanceof ToolActivity) {
                origin = "Design tool";

            }

            // The label is kept in a local so owner keeps its original value across calls on the
            // same provider.
            String shareOwner;
            if ("my home mobile designs".equals(owner) || "my home web designs".equals(owner)) {
                shareOwner = "Mine";
            } else {
                shareOwner = "Others";
            }

            //send mixpanel event
            AnalyticsLogger.logMixPanelEvent("Share Design", "Destination", destination, "Item Type", itemType, "Origin", origin,
                    "Share Owner", shareOwner);

        }
    }
}
