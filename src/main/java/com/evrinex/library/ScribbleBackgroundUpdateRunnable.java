/*
 * Pushes activity.resultBitmap into the paint view background and the preview image, reading the
 * field only when run() executes.
 */
package com.evrinex.library;

class ScribbleBackgroundUpdateRunnable
    implements Runnable
{

    final ScribbleActivity activity;

    ScribbleBackgroundUpdateRunnable(ScribbleActivity activity)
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
