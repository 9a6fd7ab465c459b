/*
 * On its own thread, initialises the paint session with the source bitmap and the auto-fill image,
 * then runs the activity's two follow-up steps in that order.
 */
package com.evrinex.library;

import CyriLia.PaintSession;

class ScribbleInitThread extends Thread
{

    final ScribbleActivity activity;

    ScribbleInitThread(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        PaintSession.init(activity.sourceBitmap);
        PaintSession.setImageForAutoFill(activity.sourceBitmap);
        activity.afterSessionInit();
        activity.finishSessionInit();
    }
}
