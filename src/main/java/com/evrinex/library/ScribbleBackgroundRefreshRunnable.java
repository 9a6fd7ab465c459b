/*
 * Shows the current resultBitmap both as the paint view's background and in the preview image, so
 * the two views match.
 */
package com.evrinex.library;

class ScribbleBackgroundRefreshRunnable
    implements Runnable
{

    final ScribbleActivity activity;

    ScribbleBackgroundRefreshRunnable(ScribbleActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.paintView.setBackgound(activity.resultBitmap);
        activity.previewImage.setImageBitmap(activity.resultBitmap);
    }
}
