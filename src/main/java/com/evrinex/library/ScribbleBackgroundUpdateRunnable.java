package com.evrinex.library;

/**
 * Shows resultBitmap in both the paint view and the preview.
 */
class ScribbleBackgroundUpdateRunnable
    implements Runnable
{

    final ScribbleActivity activity;

    ScribbleBackgroundUpdateRunnable(ScribbleActivity scribbleactivity)
    {
        super();
        activity = scribbleactivity;
    }

    @Override
    public void run()
    {
        activity.paintView.setBackgound(activity.resultBitmap);
        activity.previewImage.setImageBitmap(activity.resultBitmap);
    }
}
