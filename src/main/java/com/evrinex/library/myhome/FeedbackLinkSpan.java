/*
 * Clickable text span in the news stream: it logs an analytics event, then starts a feedback email
 * from the owning adapter's activity.
 */
package com.evrinex.library.myhome;

import android.text.style.ClickableSpan;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;

class FeedbackLinkSpan extends ClickableSpan
{
    final NewsStreamAdapter owner;
    
    FeedbackLinkSpan(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View widget)
    {
         AnalyticsLogger.logFlurryEvent("feedback news stream click");
         HomeStylerUtils.sendFeedbackEmail(owner.activity);
    }
}
