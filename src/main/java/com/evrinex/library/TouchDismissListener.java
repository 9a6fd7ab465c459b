/*
 * On the first touch, it clicks the dismiss button if there is one, then detaches itself from the
 * view. Every touch it receives is consumed, and later touches no longer reach this listener.
 */
package com.evrinex.library;

import android.view.MotionEvent;
import android.view.View;

class TouchDismissListener implements View.OnTouchListener {
    final AnalyzeActivity activity;

    TouchDismissListener(AnalyzeActivity analyzeActivity) {
        this.activity = analyzeActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.activity.dismissButton != null) {
            this.activity.dismissButton.performClick();
        }
        view.setOnTouchListener(null);
        return true;
    }
}
