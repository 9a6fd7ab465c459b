/*
 * Tells the home activity that its background image finished loading, reaching it through the
 * ShowHomeDialogTask that owns this callback; the downloader and url are ignored.
 */
package com.evrinex.library;

import com.evrinex.library.callback.ImageDownloadCallback;
import com.evrinex.library.util.ImageDownloader;

class HomeDialogCallback implements ImageDownloadCallback {

    //region Private Variables
    final ShowHomeDialogTask parent;
    //endregion

    //region Constructors
    HomeDialogCallback(ShowHomeDialogTask parent) {
        this.parent = parent;
    }
    //endregion

    //region public Methods

    @Override
    public void onImageDownloadComplete(ImageDownloader d,
                                        String url) {

        parent.activity.onBackgroundLoaded();
    }
    //endregion

}
