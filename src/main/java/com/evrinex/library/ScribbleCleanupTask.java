/*
 * Finishes the scribble activity's cleanup and then closes the progress dialog, reaching the
 * activity through the ScribbleDelayTask that owns this runnable.
 */
package com.evrinex.library;

import com.evrinex.library.util.RemoteApi;

class ScribbleCleanupTask implements Runnable {

    final ScribbleActivity.ScribbleDelayTask owner;

    ScribbleCleanupTask(ScribbleActivity.ScribbleDelayTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.scribbleActivity.finishCleanup();
        RemoteApi.getInstance().dismissProgressDialog();
    }

}
