/*
 * Opens a professional's page from a link on the full-screen view. The activity is marked as
 * leaving first. If it was opened from a professional page, it just finishes. Otherwise the tap is
 * logged and the page is opened from a preview cached by the shared professionals parser, or,
 * without one, by starting the professional page activity with the id as "uid".
 */
package com.evrinex.library;

import android.content.Intent;
import android.view.View;

import com.evrinex.library.professionals.ProfessionalPageActivity;
import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.AppState2;
import com.evrinex.library.util.HomeStylerUtils;

class ProfessionalLinkClickListener implements View.OnClickListener
{

    final FullScreenActivity activity;

    private final String professionalId;

    ProfessionalLinkClickListener(FullScreenActivity activity, String professionalId)
    {
        this.activity = activity;
        this.professionalId = professionalId;
    }

    @Override
    public void onClick(View v)
    {
        activity.leavingScreen = true;
        if ("professional page".equals(activity.origin))
        {
            activity.finish();
        }
        else
        {
            AnalyticsLogger.logFlurryEvent("open professional-Link on full screen");
            // Both the parser and its preview for this id must be present; a missing preview falls
            // back to loading the page by id.
            if(AppState2.getInstance().professionalsParser != null && AppState2.getInstance().professionalsParser.getHashPreviews().get(professionalId)!=null)
                HomeStylerUtils.openProfessionalPage(AppState2.getInstance().professionalsParser.getHashPreviews().get(professionalId), activity);
            else
            {
                Intent myIntent = new Intent(activity, ProfessionalPageActivity.class);
                myIntent.putExtra("uid", professionalId);
                // Request code 0 is the same one ProfessionalClickListener uses when starting this
                // activity.
                activity.startActivityForResult(myIntent,0);
            }
        }
    }
}
