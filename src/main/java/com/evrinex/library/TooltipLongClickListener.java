/*
 * Shows the tooltip string as a short toast placed near the long-pressed view.
 */
package com.evrinex.library;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

class TooltipLongClickListener implements View.OnLongClickListener {
    final MenuItemLongClickTask owner;
    private final int tooltipResId;

    TooltipLongClickListener(MenuItemLongClickTask owner, int tooltipResId) {
        this.owner = owner;
        this.tooltipResId = tooltipResId;
    }

    @Override
    public boolean onLongClick(View view) {
        Toast toast = Toast.makeText(this.owner.activity, this.tooltipResId, Toast.LENGTH_SHORT);
        // The offsets are the view's left and bottom edges, taken with bottom-left gravity. These
        // edges are relative to the view's parent, not the screen.
        toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, view.getLeft(), view.getBottom());
        toast.show();
        // Returning true consumes the long press.
        return true;
    }
}
