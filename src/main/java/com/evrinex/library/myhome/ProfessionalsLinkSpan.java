/*
 * Clickable text span in the news stream: it logs an analytics event, then starts the
 * professionals index activity for a result, with request code 0, from the owning adapter's
 * activity.
 */
package com.evrinex.library.myhome;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.evrinex.library.professionals.ProfessionalsIndexActivity;
import com.evrinex.library.util.AnalyticsLogger;

class ProfessionalsLinkSpan extends ClickableSpan
{
    final NewsStreamAdapter owner;
    
    ProfessionalsLinkSpan(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View widget)
    {
        AnalyticsLogger.logFlurryEvent("professionals news stream click");
        Intent i = new Intent(owner.activity, ProfessionalsIndexActivity.class);
        owner.activity.startActivityForResult(i, 0);
    }
}
