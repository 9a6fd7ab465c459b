/*
 * Handles a finished image download in two steps. It first decides whether to preload images
 * around the current page, then applies the downloaded image to the item and position it was
 * requested for.
 */
package com.evrinex.library;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.parsedObjects.Item;

class ImagePreloadListener implements ImageDownloadCallback
{
    final FullScreenActivity activity;
    private final Item item;
    private final int position;

    ImagePreloadListener(FullScreenActivity activity, Item item, int position)
    {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader downloader, String imageUrl)
    {
        // Preloading needs the current page to be in range with an item type other than "3". It
        // also needs either the downloaded URL to match the requested item's URL or the current
        // page to equal the requested one.
        if (((activity.items != null
                && activity.requestedPosition >= 0
                && activity.requestedPosition < activity.items.size()
                && ((Item) activity.items.get(activity.requestedPosition)).getUrl().equals(imageUrl))
                || activity.currentPosition == activity.requestedPosition)
                && activity.currentPosition < activity.items.size()
                && activity.currentPosition >= 0
                && !"3".equals(((Item) activity.items.get(activity.currentPosition)).getItemType()))
        {
            // preload
            for (int index = 1; index <= 3; ++index)
            {
                // For currentPosition 5 the loop asks for 6, 4, 7, 3, 8 and 2, nearest first and
                // alternating sides; positions past either end are passed on without a check here.
                activity.preloadImage(activity.currentPosition + index);
                activity.preloadImage(activity.currentPosition - index);
            }
        }

        // The image is applied whether or not preloading ran.
        activity.applyDownloadedImage(item, position, downloader);
    }
}
