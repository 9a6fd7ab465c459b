/*
 * Handles a tap that leads to a professional. Offline, it only shows a no-connection message. A
 * tapped image with a background gets a darkening tint for 500 ms. If the activity's professional
 * flag is "true" and its owner is the tapped id, the professional's page is reached in one of
 * three ways; otherwise the tap is logged and the profile route is used.
 */
package com.evrinex.library;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.evrinex.library.professionals.ProfessionalPageActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.AppState;
import com.evrinex.library.util.AppUtils;
import com.evrinex.library.util.HomeStylerUtils;

class ProfessionalClickListener implements View.OnClickListener
{
    final FullScreenActivity activity;

    private final String professionalId;
    private final String analyticsEvent;
    private final boolean openInPlace;

    ProfessionalClickListener(FullScreenActivity activity, final String professionalId, final String analyticsEvent, final boolean openInPlace)
    {
        this.activity = activity;
        this.professionalId = professionalId;
        this.analyticsEvent = analyticsEvent;
        this.openInPlace = openInPlace;
    }

    @Override
    public void onClick(final View v)
    {
        if (!AppState.isOnline()) {
            AppUtils.showNoConnectionMessage(activity);
            return;
        }

        // Only ImageViews with a background get the tint, because the filter is applied to the
        // background drawable.
        if (v instanceof ImageView && v.getBackground() != null) {
            v.getBackground().setColorFilter(
                    new PorterDuffColorFilter(1142956064,
                            PorterDuff.Mode.DARKEN));
            final Handler TheHandler = new Handler();
            // A Handler created here binds to the calling thread's looper, the UI thread for a
            // click, so ClearColorFilterRunnable runs there after 500 ms.
            TheHandler.postDelayed(new ClearColorFilterRunnable(this, v), 500);
        }

        // The flag is compared as the string "true"; a null flag skips straight to the profile
        // branch.
        if (activity.professionalFlag != null
                && activity.professionalFlag.equals("true")
                && activity.ownerId.equals(professionalId)) {
            // leavingScreen is set before any of the three routes below is taken.
            activity.leavingScreen = true;
            if ("professional page".equals(activity.origin)) {
                // Opened from a professional page, the activity simply finishes instead of opening
                // another page.
                activity.finish();
            } else if (AppState2.getInstance().professionalsParser != null
                    && AppState2.getInstance().professionalsParser.getHashPreviews()
                    .get(professionalId) != null) {
                // A preview already held by the shared professionals parser is used when present;
                // otherwise the page activity is started with the id under "uid" and request code
                // 0.
                HomeStylerUtils.openProfessionalPage(AppState2.getInstance().professionalsParser
                                .getHashPreviews().get(professionalId), activity);
            } else {
                Intent myIntent = new Intent(activity, ProfessionalPageActivity.class);
                myIntent.putExtra("uid", professionalId);
                activity.startActivityForResult(myIntent, 0);
            }
        } else {
            AnalyticsLogger.logFlurryEvent(analyticsEvent);
            // openInPlace is passed through unchanged from the constructor.
            FullScreenActivity.openProfile(activity, professionalId, openInPlace);
        }
    }
}
