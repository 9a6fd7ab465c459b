/*
 * Removes the help screen layout from the main layout of the handler's activity, then nulls the
 * activity's reference to that layout.
 */
package com.evrinex.library;

class RemoveSecondaryOverlayTask implements Runnable {
    final HelpScreenHandler owner;

    RemoveSecondaryOverlayTask(HelpScreenHandler handler) {
        this.owner = handler;
    }

    @Override
    public void run() {
        this.owner.activity.mainLayout.removeView(this.owner.activity.helpScreenLayout);
        this.owner.activity.helpScreenLayout = null;
    }
}
