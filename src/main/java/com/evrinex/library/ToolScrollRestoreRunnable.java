/*
 * Scrolls the given scroll view back to the vertical offset saved in familyState, then resets that
 * saved offset to zero.
 */
package com.evrinex.library;

import android.widget.ScrollView;

class ToolScrollRestoreRunnable implements Runnable {
    final ToolActivity activity;
    private final ScrollView scrollView;

    ToolScrollRestoreRunnable(ToolActivity activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.familyState.scrollY);
        activity.familyState.scrollY = 0;
    }
}
