package com.evrinex.library;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.parsedObjects.Item;

/**
 * Applies a finished download to the item.
 */
class ImageDownloadListener implements ImageDownloadCallback
{
    final FullScreenActivity activity;
    private final Item item;
    ImageDownloadListener(FullScreenActivity activity, Item item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader d, String message)
    {
        // The position is read when the download completes, not when it was requested.
        activity.applyDownloadedImage(item, activity.currentPosition, d);
    }
}
