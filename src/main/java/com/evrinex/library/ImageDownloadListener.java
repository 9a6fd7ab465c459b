/*
 * Receives a finished image download for one item. It hands the downloader, together with the item
 * and page position captured when the download was requested, to the activity to apply.
 */
package com.evrinex.library;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.ImageDownloader;
import com.evrinex.library.util.parsedObjects.Item;

class ImageDownloadListener implements ImageDownloadCallback
{
    final FullScreenActivity activity;
    private final Item item;
    private final int position;
    ImageDownloadListener(FullScreenActivity activity, Item item, int position)
    {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onImageDownloadComplete(ImageDownloader downloader, String imageUrl)
    {
        // The page the picture was requested for, wherever the user is now.
        activity.applyDownloadedImage(item, position, downloader);
    }
}
