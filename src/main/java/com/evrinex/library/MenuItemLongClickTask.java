/*
 * Attaches a long-press tooltip to a menu item's action view, passing the tooltip resource id on
 * to TooltipLongClickListener.
 */
package com.evrinex.library;

import android.view.View;

import com.actionbarsherlock.view.MenuItem;

class MenuItemLongClickTask implements Runnable {
    final ToolActivity activity;
    private final MenuItem menuItem;
    private final int tooltipResId;

    MenuItemLongClickTask(ToolActivity toolActivity, MenuItem menuItem, int i) {
        this.activity = toolActivity;
        this.menuItem = menuItem;
        this.tooltipResId = i;
    }

    @Override
    public void run() {
        View layout = this.menuItem.getActionView();
        // Items without an action view get no tooltip.
        if (layout != null) {
            layout.setOnLongClickListener(new TooltipLongClickListener(this, this.tooltipResId));
        }
    }
}
