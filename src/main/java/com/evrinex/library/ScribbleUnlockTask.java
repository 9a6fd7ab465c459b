/*
 * Finishes the scribble activity's cleanup, closes the progress dialog, then clears the paint
 * view's lock flag, reaching the activity through its holder.
 */
package com.evrinex.library;

import com.evrinex.library.util.RemoteApi;

class ScribbleUnlockTask implements Runnable {
    final ScribbleActivity.ScribbleUnlockTaskHolder owner;

    ScribbleUnlockTask(ScribbleActivity.ScribbleUnlockTaskHolder owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scribbleActivity.finishCleanup();
        RemoteApi.getInstance().dismissProgressDialog();
        // Cleared last, after cleanup and the dialog close have run.
        owner.scribbleActivity.paintView.lock = false;
    }
}
