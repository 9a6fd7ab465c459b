/*
 * Puts the activity's current scribble bitmap both behind the paint view and into the scribble
 * image view, so they match.
 */
package com.evrinex.library;

class ScribbleRefreshTask implements Runnable {
    
    final ScribbleActivity activity;

    ScribbleRefreshTask(ScribbleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.paintView.setBackgound(activity.scribbleBitmap);
        activity.scribbleImageView.setImageBitmap(activity.scribbleBitmap);
    }

}
