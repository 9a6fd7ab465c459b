/*
 * Click handler that shows the support action bar again. When a view was given at construction, it
 * also makes that view visible and removes the button from the main layout. Any exception is
 * printed.
 */
package com.evrinex.library;

import android.view.View;
import android.widget.Button;

class ShowActionBarListener implements View.OnClickListener {
    final ToolActivity activity;
    private final Button button;
    private final View view;

    ShowActionBarListener(ToolActivity toolActivity, View view, Button button) {
        this.activity = toolActivity;
        this.view = view;
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        try {
            this.activity.getSupportActionBar().show();
            // The clicked-view parameter shadows the field, so this.view is the one stored at
            // construction. When it is null, only the action bar comes back and the button stays
            // in the layout.
            if (this.view != null) {
                this.view.setVisibility(View.VISIBLE);
                this.activity.mainLayout.removeView(this.button);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
