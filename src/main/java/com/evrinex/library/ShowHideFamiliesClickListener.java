/*
 * Passes each click, with the clicked view, to the tool activity's toggleShowHideFammilies.
 */
package com.evrinex.library;

import android.view.View;

class ShowHideFamiliesClickListener implements View.OnClickListener {
    final ToolActivity activity;

    ShowHideFamiliesClickListener(ToolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleShowHideFammilies(v);
    }
}
