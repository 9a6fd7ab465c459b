/*
 * Clickable text span that opens the designs stream from the owning adapter's activity, always
 * passing the fixed argument "3".
 */
package com.evrinex.library.myhome;

import android.text.style.ClickableSpan;
import android.view.View;

import com.evrinex.library.util.HomeStylerUtils;

class StreamTopicSpan extends ClickableSpan
{
    final NewsStreamAdapter owner;
    
    StreamTopicSpan(NewsStreamAdapter owner)
    {
        this.owner=owner;
    }
    
    @Override
    public void onClick(View widget)
    {
        HomeStylerUtils.openDesignsStream(owner.activity, "3");
    }
}
