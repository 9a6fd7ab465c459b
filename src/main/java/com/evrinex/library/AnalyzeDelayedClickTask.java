/*
 * Runs from a posted callback: it presses the analyze activity's analyze button in code, then
 * closes the shared RemoteApi progress dialog.
 */
package com.evrinex.library;

import com.evrinex.library.util.RemoteApi;

class AnalyzeDelayedClickTask implements Runnable {

    final AnalyzeActivity activity;

    AnalyzeDelayedClickTask(AnalyzeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.analyzeButton.performClick();
        RemoteApi.getInstance().dismissProgressDialog();
    }
}
