/*
 * Clickable text span in the news stream: it logs an analytics event, then opens the help article
 * from the owning adapter's activity.
 */
package com.evrinex.library.myhome;

import android.text.style.ClickableSpan;
import android.view.View;

import com.evrinex.library.util.AnalyticsLogger;
import com.evrinex.library.util.HomeStylerUtils;

class HelpArticleSpan extends ClickableSpan
{
    final NewsStreamAdapter owner;
    
    HelpArticleSpan(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View widget)
    {
         AnalyticsLogger.logFlurryEvent("help article news stream");
         HomeStylerUtils.openHelpArticle(owner.activity);
    }
}
