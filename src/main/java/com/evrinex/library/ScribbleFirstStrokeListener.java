/*
 * Called back when painting starts. It sets painted, which the seek bars and the erase button
 * check, before telling the activity.
 */
package com.evrinex.library;

class ScribbleFirstStrokeListener
    implements com.evrinex.library.callback.SimpleCallback
{

    final ScribbleActivity activity;

    ScribbleFirstStrokeListener(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete()
    {
        activity.painted = true;
        activity.onPaintStarted();
    }
}
