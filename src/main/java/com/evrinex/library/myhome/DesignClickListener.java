/*
 * Click listener bound to one design cell in the designs grid. It keeps the adapter, the cell's
 * position and its view holder, so a tap can open the profile item dialog for that design together
 * with its current thumbnail.
 */
package com.evrinex.library.myhome;

import android.view.View;

import com.evrinex.library.util.HomeStylerUtils;

class DesignClickListener implements View.OnClickListener
{
    private final MyDesignsAdapter.DesignViewHolder holder;
    final MyDesignsAdapter adapter;
    private final int position;
    
    DesignClickListener(MyDesignsAdapter adapter, int position, MyDesignsAdapter.DesignViewHolder holder)
    {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }
    
    @Override
    public void onClick(View view)
    {
        // The drawable is read at click time, so it is whatever image the cell shows at the moment
        // of the tap.
        HomeStylerUtils.showProfileItemDialog(adapter.profileActivity, adapter.designsListener, adapter.getItem(position), holder.image.getDrawable(), adapter, position);
        
    }
}
