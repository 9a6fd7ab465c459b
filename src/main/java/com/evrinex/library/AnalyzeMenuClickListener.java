/*
 * Opens the analyze activity's menu each time the attached view is clicked, by passing the click
 * straight to showMenu.
 */
package com.evrinex.library;

import android.view.View;

class AnalyzeMenuClickListener implements View.OnClickListener {
    final AnalyzeActivity activity;

    AnalyzeMenuClickListener(AnalyzeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showMenu();
    }
}
